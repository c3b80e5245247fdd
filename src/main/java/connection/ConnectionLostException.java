package connection;

/**
 * The connection to the scoring server is down and could not be made again. Not an IOException,
 * so callers tell it apart from a failed exchange.
 */
public class ConnectionLostException extends Exception {
}
