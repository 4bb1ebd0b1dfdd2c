package com.welnorex.cleanrobot.utils;

/**
 * Permission checker; ActifityConfigWifi only declares a field of it and checks inline.
 */
public class PermissionsChecker {
}
