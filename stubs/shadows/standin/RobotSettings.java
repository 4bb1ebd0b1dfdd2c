package standin;

/**
 * A robot's settings, plans, clock and firmware behind the stand-in, and the commands that read or change them
 * (3022 and the other settings requests, history records, plans). Robot.command hands every command here first.
 */
class RobotSettings {

    /** Answers a settings command of robot r; false when the command is not a settings command. */
    static boolean handle(Robot r, String name, Object... a) {
        switch (name) {
            default:
                return false;
        }
    }
}
