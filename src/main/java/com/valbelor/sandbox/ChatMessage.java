package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;

/**
 * Data holder for a titled message; lineHeight defaults to 15.
 */
public final class ChatMessage {
	public String title;
	public String message;
	public float lineHeight = 15f;
	public Color color;
	
	public ChatMessage() {
		
	}
	
	public ChatMessage(String title, String message, Color color) {
		this.title = title;
		this.message = message;
		this.color = color;
	}
}
