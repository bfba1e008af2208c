/*
 * Callback whose one method, taking no arguments and returning nothing, signals that work has
 * completed.
 */
package unnamed;

public interface OnCompleteListener
{
	public void onComplete();
}
