/*
 * Stand-in for the Facebook SDK (sign-in, sharing, app events), which needs Facebook's servers:
 * not had here. See the README.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class GameRequestContent {
	private final String title;
	private final List<String> recipients;

	private GameRequestContent(Builder builder) {
		this.title = builder.title;
		this.recipients = builder.recipients;
	}

	public String getTitle() {
		return title;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public static class Builder {
		private String title;
		private List<String> recipients = new ArrayList<String>();

		public Builder setMessage(String message) {
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			this.recipients = new ArrayList<String>(recipients);
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
