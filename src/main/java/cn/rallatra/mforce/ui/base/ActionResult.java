/*
 * Holds a resolved flag and an int value; the shared EMPTY instance stays unresolved with value 0.
 */
package cn.rallatra.mforce.ui.base;

public final class ActionResult
{
	static final ActionResult EMPTY = new ActionResult();
	boolean resolved;
	int value;
	
	ActionResult()
	{
	}
	
	public static ActionResult getEmpty()
	{
		return EMPTY;
	}
	
	public final boolean isResolved()
	{
		return this.resolved;
	}
	
	public final int getValue()
	{
		return this.value;
	}
}
