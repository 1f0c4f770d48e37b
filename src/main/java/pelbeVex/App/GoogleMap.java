/*
 * Empty placeholder class with no fields or methods.
 */
package pelbeVex.App;

public class GoogleMap {}
