/*
 * Shows chat as a scene2d text field for typing plus a list of messages, drawn newest first and
 * stacked upward from an origin, each fading as its timer runs down. drawMessages and render each
 * begin and end SandboxGame.batch themselves, so they must be called outside any other begin/end
 * pair on that batch. Fade timers only advance inside drawMessages, at a rate set by the game
 * screen's chatOpen flag.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.Random;

public final class ChatOverlay {
    /**
     * Raw list of ChatMessage objects, oldest first. drawMessages walks it from the end and
     * deletes old entries.
     */
    ArrayList messages;
    Stage stage;
    TextField textField;
    private BitmapFont font;
    private Random random;

    public ChatOverlay() {
        messages = new ArrayList();
        random = new Random();
        font = Fonts.instance.font;
        stage = new Stage();
        TextFieldStyle style = new TextFieldStyle();
        style.font = font;
        style.fontColor = Color.WHITE;
        style.selection = new TextureRegionDrawable(Assets.instance.selectionRegion);
        style.cursor = new TextureRegionDrawable(Assets.instance.cursorRegion);
        textField = new TextField("", style);
        textField.setWidth(400f);
        textField.setPosition(10f, 60f);
        stage.addActor(textField);
    }

    /**
     * Gives each index a stable colour. Seeding with index * 123 makes the same index always yield
     * the same three channel values.
     */
    public final Color playerColor(int index) {
        random.setSeed(index * 123);
        float[] brightness = new float[3];
        brightness[0] = random.nextFloat();
        brightness[1] = random.nextFloat();
        brightness[2] = random.nextFloat();
        int minIndex = 0;
        // This loop leaves minIndex at the largest of the three values.
        for (int i = 0; i < 3; i++) {
            if (brightness[minIndex] < brightness[i])
                minIndex = i;
        }
        // Scale so the strongest channel becomes 1
        for (int i = 0; i < 3; i++) {
            // For example, 0.2, 0.5 and 0.4 become 0.4, 1.0 and 0.8.
            brightness[i] = brightness[i] * (1.0f / brightness[minIndex]);
        }
        return new Color(brightness[0], brightness[1], brightness[2], 1f);
    }

    public final void drawMessages(float originX, float originY) {
        // Height above originY for the next message to draw. It starts at 100 and grows upward
        // with each drawn message.
        float yOffset = 100.0f;
        float alpha = 0.0f;
        SandboxGame.batch.begin();
        if (SandboxGame.gameScreen.chatOpen) {
            // Strip behind the input field, drawn only while chat is open.
            SandboxGame.batch.draw(Assets.instance.backgroundRegion, originX + 5.0f, originY + 55.0f, 410.0f, 28.0f);
        }
        float totalHeight;
        for (int i = messages.size() - 1; i >= 0; i -= 1) {
            // lineHeight works as a fade timer. While the chat is open, text is opaque and the
            // timer drops at half speed. Otherwise alpha follows the timer and it drops at full
            // speed. Alpha is capped at 1, so values above 1 stay fully opaque.
            if (SandboxGame.gameScreen.chatOpen) {
                alpha = 1.0f;
                ((ChatMessage) messages.get(i)).lineHeight -= SandboxGame.deltaTime / 2.0f;
            } else {
                alpha = ((ChatMessage) messages.get(i)).lineHeight;
                ((ChatMessage) messages.get(i)).lineHeight -= SandboxGame.deltaTime;
            }

            // Clamping keeps an expired message's timer at 0 instead of letting it drift further
            // below zero.
            if (((ChatMessage) messages.get(i)).lineHeight < 0.0f) {
                ((ChatMessage) messages.get(i)).lineHeight = 0.0f;
            }
            // Once the stack passes 600, every older message reached after that is deleted.
            // Walking backwards keeps the indices below i valid after a remove.
            if (yOffset > 600) {
                messages.remove(i);
            } else if (alpha > 0.001) {
                // The sender plus " : " is drawn in the message color. The text is then
                // wrapped at 400 in white to its right.
                TextBounds prefixBounds = font.getBounds(((ChatMessage) messages.get(i)).sender + " : ");
                TextBounds messageBounds = font.getWrappedBounds(((ChatMessage) messages.get(i)).text, 400.0f);
                float messageHeight = messageBounds.height;
                font.setColor(((ChatMessage) messages.get(i)).color.r, ((ChatMessage) messages.get(i)).color.g, ((ChatMessage) messages.get(i)).color.b, Math.min(alpha, 1.0f));
                // libGDX draws text downward from y, so adding the height puts the bottom of the
                // prefix at the current offset.
                font.draw(SandboxGame.batch, ((ChatMessage) messages.get(i)).sender + " : ", originX + 10.0f, originY + yOffset + prefixBounds.height);
                font.setColor(1.0f, 1.0f, 1.0f, Math.min(alpha, 1.0f));
                font.drawWrapped(SandboxGame.batch, ((ChatMessage) messages.get(i)).text, originX + 10.0f + prefixBounds.width, originY + yOffset + messageHeight, 400.0f);
                font.setColor(Color.WHITE);
                // Only drawn messages take up room: their wrapped height plus 20 of spacing. Faded
                // messages leave no gap.
                totalHeight = messageBounds.height + 20.0f;
                yOffset += totalHeight;
            }
        }
        SandboxGame.batch.end();
    }

    /**
     * Draws the stage that holds the text field, with SandboxGame.batch begun and ended around it.
     */
    public final void render() {
        SandboxGame.batch.begin();
        stage.draw();
        SandboxGame.batch.end();
    }
}
