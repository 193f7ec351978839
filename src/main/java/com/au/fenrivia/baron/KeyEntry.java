package com.au.fenrivia.baron;

public class KeyEntry {
	public String label;
	public int count;
	public int index;
}
