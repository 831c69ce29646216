package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;

/**
 * One chat line: its text, its sender and the sender's colour; lineHeight defaults to 15.
 */
public final class ChatMessage {
	public String text;
	public String sender;
	public float lineHeight = 15f;
	public Color color;
	
	public ChatMessage() {
		
	}
	
	public ChatMessage(String text, String sender, Color color) {
		this.text = text;
		this.sender = sender;
		this.color = color;
	}
}
