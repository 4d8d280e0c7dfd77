/*
 * Holds an integer code paired with a text label; neither can change after construction.
 */
package com.evrara.apm.fragment.model;

public class CodeLabel {
	
	private int code;
	private String label;

	public CodeLabel(int code, String label) {
		super();
		this.code = code;
		this.label = label;
	}
	
	public int getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}
}
