/*
 * Base type whose subclasses decide how a delivered Intent is handled.
 */
package cn.rallatra.mforce;

import android.content.Intent;

public abstract class IntentHandler {
	
	protected abstract void handleIntent(Intent intent);

}
