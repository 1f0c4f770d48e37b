/*
 * Abstract base whose subclasses must supply clear and toPDFString.
 */
package pelbeVex.App;

public abstract class Base {
	public abstract void clear();
	public abstract String toPDFString();
}
