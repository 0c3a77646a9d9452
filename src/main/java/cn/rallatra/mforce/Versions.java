/*
 * Names the product editions; AppConfig.edition is fixed to DEFAULT.
 */
package cn.rallatra.mforce;

/**
 * 产品版本名称
 * 
 */
public enum Versions {

	DEFAULT,
	SCHOOL
}
