/*
 * Extends View with the extra settings of a materialized view, each kept as raw text:
 * updateability, query rewrite, refresh mode and method, build mode, staleness, compile state,
 * data population and options. Every field starts null, and the class only stores and returns the
 * values through paired getters and setters without checking them. The two-argument constructor
 * passes the name and schema to View; the no-argument one sets neither.
 */
package com.drararix.schema.metadata;

/** Materialized view
 * 
 */

public class MaterializedView extends View
{
	/**
	 * Settings are held as the strings supplied, and null means the setting was never set.
	 */
	private String updateable = null;
	private String rewriteEnable = null;
	private String rewriteCapability = null;
	private String refreshMode = null;
	private String refreshMethod = null;
	private String buildMode = null;
	private String staleness = null;
	private String compileState = null;
	/**
	 * Held as text rather than a boolean, so any value the caller passes is kept as it is.
	 */
	private String withData = null;
	private String options = null;
	
	public MaterializedView()
	{
		// Default constructor
	}
	
	/**
	 * The argument order is view name first, then schema name.
	 */
	public MaterializedView(String viewName, String schemaName)
	{
		super(viewName, schemaName);
	}

	public String getBuildMode() {
		return buildMode;
	}

	public void setBuildMode(String buildMode) {
		this.buildMode = buildMode;
	}

	public String getCompileState() {
		return compileState;
	}

	public void setCompileState(String compileState) {
		this.compileState = compileState;
	}

	public String getRefreshMethod() {
		return refreshMethod;
	}

	public void setRefreshMethod(String refreshMethod) {
		this.refreshMethod = refreshMethod;
	}

	public String getRefreshMode() {
		return refreshMode;
	}

	public void setRefreshMode(String refreshMode) {
		this.refreshMode = refreshMode;
	}

	public String getRewriteCapability() {
		return rewriteCapability;
	}

	public void setRewriteCapability(String rewriteCapability) {
		this.rewriteCapability = rewriteCapability;
	}

	public String getRewriteEnable() {
		return rewriteEnable;
	}

	public void setRewriteEnable(String rewriteEnable) {
		this.rewriteEnable = rewriteEnable;
	}

	public String getStaleness() {
		return staleness;
	}

	public void setStaleness(String staleness) {
		this.staleness = staleness;
	}

	public String getUpdateable() {
		return updateable;
	}

	public void setUpdateable(String updateable) {
		this.updateable = updateable;
	}

	public String getWithData() {
		return withData;
	}

	public void setWithData(String withData) {
		this.withData = withData;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}
}
