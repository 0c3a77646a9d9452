/*
 * A unit of work that ExecutorBase starts right after creating it and identifies by getId.
 */
package cn.rallatra.data;

public interface Task {
	
	void start();
	
	int getId();
	
}
