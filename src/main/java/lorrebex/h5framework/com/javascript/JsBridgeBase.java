/*
 * Empty abstract base type with no members or behaviour of its own.
 */
package lorrebex.h5framework.com.javascript;

public abstract class JsBridgeBase {
}
