/*
 * Plain data holder grouping a name with a score and percent.
 */
package com.au.fenrivia.baron;

public class KeyEntry {
	public String name;
	public int score;
	public int percent;
}
