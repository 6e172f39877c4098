/*
 * Declares a public class with no fields or methods.
 */
package zf.tools.toolslibrary.connection;

public class HttpConnection {

}
