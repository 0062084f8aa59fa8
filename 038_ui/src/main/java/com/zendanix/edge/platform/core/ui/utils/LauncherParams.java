package com.zendanix.edge.platform.core.ui.utils;

import java.util.Map;

/**
 * Immutable holder of launch settings, created only through LauncherParamsBuilder.
 */
public class LauncherParams {

	private final String id;
	private final String name;
	private final String url;
	private final String pluginId;
	private final Boolean persistInd;
	private final String jsString;
	private final Map<String, String> additionalParams;

	private LauncherParams(LauncherParamsBuilder builder) {
		this.id = builder.id;
		this.name = builder.name;
		this.url = builder.url;
		this.pluginId = builder.pluginId;
		this.persistInd = builder.persistInd;
		this.jsString = builder.jsString;
		// The map is kept as given, so later changes by the caller show through here.
		this.additionalParams = builder.additionalParams;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return this.url;
	}

	/**
	 * @return the pluginId
	 */
	public String getPluginId() {
		return this.pluginId;
	}

	/**
	 * @return the persistInd
	 */
	public Boolean isPersist() {
		// Returns null when persist was never set.
		return this.persistInd;
	}

	/**
	 * @return the jsString
	 */
	public String getJsString() {
		return this.jsString;
	}

	/**
	 * @return the additionalParams
	 */
	public Map<String, String> getAdditionalParams() {
		// May be null if additionalParams was never called.
		return this.additionalParams;
	}

	/**
	 * 
	 * Builder pattern class that allows users to iteratively add parameters.
	 *
	 */
	public static class LauncherParamsBuilder {

		/**
		 * id, name and pluginId are fixed at construction. The other fields stay null unless their
		 * setter is called.
		 */
		private final String id;
		private final String name;
		private final String pluginId;
		private String url;
		private Boolean persistInd;
		private String jsString;
		private Map<String, String> additionalParams;

		public LauncherParamsBuilder(String id, String name, String pluginId) {
			this.id = id;
			this.name = name;
			this.pluginId = pluginId;
		}

		/**
		 * Sets the url of the browser.
		 * 
		 * @return this builder
		 */
		public LauncherParamsBuilder url(String url) {
			this.url = url;
			return this;
		}

		/**
		 * Sets the persist indicator.
		 * 
		 * @return this builder
		 */
		public LauncherParamsBuilder persist(Boolean persistInd) {
			this.persistInd = persistInd;
			return this;
		}

		/**
		 * Adds a JavaScript string to the editor. Note that this value will not be checked for security
		 * vulnerabilities, any client-defined values may introduce vulnerabilities.
		 * 
		 * @return this builder
		 */
		public LauncherParamsBuilder insertJavaScript(String jsString) {
			this.jsString = jsString;
			return this;
		}

		/**
		 * Adds an unsecure parameter map to the editor parameters. Note that additional parameters will
		 * not be checked or secured, any client-defined values may introduce vulnerabilities.
		 * 
		 * @return this builder
		 */
		public LauncherParamsBuilder additionalParams(Map<String, String> additionalParams) {
			this.additionalParams = additionalParams;
			return this;
		}

		/**
		 * Constructs a LauncherParams option with the current builder.
		 * 
		 * @return the new LauncherParams
		 */
		public LauncherParams build() {
			// Each call creates a new LauncherParams from the builder's current values.
			return new LauncherParams(this);
		}

	}

}
