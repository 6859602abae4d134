package com.quadalin.HDCallerID;

/** A note taken during a call; the time is epoch milliseconds in text form. */
public final class CallNote {
	private String id;
	private String content;
	private String name;
	private String number;
	private String time;

	public CallNote(String id, String content, String name, String number, String time) {
		this.id = id;
		this.content = content;
		this.name = name;
		this.number = number;
		this.time = time;
	}

	public final String getContent() {
		return content;
	}

	public final String getName() {
		return name;
	}

	public final String getNumber() {
		return number;
	}

	public final String getTime() {
		return time;
	}
}
