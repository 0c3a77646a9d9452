/*
 * Lets BillRow and ProductRow expose a row status string through one accessor.
 */
package cn.rallatra.mforce.extend.school.grades;

/**
 * 状态提供者
 */
public interface StatusProvider {
	public abstract String getStatus();
}
