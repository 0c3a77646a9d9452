/*
 * A Runnable that holds an UpgradeGuide and calls its finish method when run.
 */
package cn.rallatra.mforce.ui;

final class FinishActivityRunnable implements Runnable{

	final UpgradeGuide ug;
	
	FinishActivityRunnable(UpgradeGuide upgradeGuide){
		ug = upgradeGuide;
	}
	
	@Override
	public final void run() {
		ug.finish();
	}


}
