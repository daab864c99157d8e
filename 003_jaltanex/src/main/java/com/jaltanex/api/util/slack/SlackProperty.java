/*
 * Holds settings that Spring Boot binds from properties under the slack prefix, filled in through
 * the setters below.
 */
package com.jaltanex.api.util.slack;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("slack")
public class SlackProperty {
	/**
	 * Through relaxed binding these map to slack.service-name, slack.token, slack.profile and
	 * slack.url.
	 */
	private String serviceName;
	private String token;
	private String profile;
	private String url;
	
	/**
	 * Slack channel names usable as constants; globalconfig is its only constant.
	 */
	public enum Channel {
	    globalconfig;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getToken() {
		return token;
	}

	public String getProfile() {
		return profile;
	}

	public String getUrl() {
		return url;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
