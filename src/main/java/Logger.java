/**
 * Prints each log message as one line on standard output.
 */
final class Logger {

    static void log(final String message) {
        System.out.println(message);
    }
}
