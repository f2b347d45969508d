/*
 * Turns raw key state into per-frame held, pressed, released and clicked bit masks. Live input
 * comes from a six-slot ring buffer, and the last state is used when the buffer is empty. When
 * replaying is set, a Vector of recorded string events drives the keys instead, and an empty
 * Vector ends the replay. update must run once per frame, because click detection counts frames
 * between presses.
 */
package app.input;

import game.MainCanvas;

import java.util.Vector;

public class InputState {
	public static int held, pressed, released, clicked;
	public static int lastPressed;
	public static int frames;
	public static int lastState;
	public static boolean replaying;
	public static int holdTimer;
	private static int readIndex;
	private static int writeIndex;
	private static int[] history;
	public static Vector events;
	static {
		history= new int[6];
		events= new Vector();
	}

	/**
	 * Maps a recorded key index from 0 to 11 to its bit. Any other index gives all bits set.
	 */
	public static int keyFlag(int index) {
		int flag= 0xFFFFFFFF;
		switch (index) {
		case 0:
			flag= 16;
			break;
		case 1:
			flag= 32;
			break;
		case 2:
			flag= 1;
			break;
		case 3:
			flag= 64;
			break;
		case 4:
			flag= 4;
			break;
		case 5:
			flag= 0x4000;
			break;
		case 6:
			flag= 8;
			break;
		case 7:
			flag= 0x100;
			break;
		case 8:
			flag= 2;
			break;
		case 9:
			flag= 0x200;
			break;
		case 10:
			flag= 0x400;
			break;
		case 11:
			flag= 0x800;
			break;
		}
		return flag;
	}

	public static void reset() {
		held= 0;
		pressed= 0;
		released= 0;
		clicked= 0;
		lastPressed= 0;
		frames= 0;
		lastState= 0;
		holdTimer= 0;
		for (int i= 0; i < 6; i++) {
			history[i]= 0;
		}

		writeIndex= 0;
		readIndex= 0;
	}

	public static int poll() {
		int state= 0;
		// Equal indexes mean nothing is queued, so the last known state repeats.
		if (readIndex == writeIndex) {
			state= lastState;
		} else {
			// Reads at readIndex and advances it modulo 6, so the index wraps
			// after slot 5 back to 0.
			state= history[readIndex];
			readIndex= (readIndex + 1) % 6;
		}

		return state;
	}

	/**
	 * Negative codes are handled by their absolute value, and codes with no case give mask 0.
	 */
	public static int keyMask(int keyCode) {
		if (keyCode < 0) {
			keyCode= -keyCode;
		}

		int mask= 0;
		switch (keyCode) {
		case -1:
			mask= 0x8000;
			break;
		case 1:
		case 50:
			mask= 1;
			break;
		case 2:
		case 56:
			mask= 2;
			break;
		case 3:
		case 52:
			mask= 4;
			break;
		case 4:
		case 54:
			mask= 8;
			break;
		case 5:
		case 53:
			mask= 0x4000;
			break;
		case 6:
			mask= 0x1000;
			break;
		case 7:
			mask= 0x2000;
			break;
		case 35:
			mask= 0x800;
			break;
		case 42:
			mask= 0x400;
			break;
		case 48:
			mask= 16;
			break;
		case 49:
			mask= 32;
			break;
		case 51:
			mask= 64;
			break;
		case 55:
			mask= 0x100;
			break;
		case 57:
			mask= 0x200;
			break;
		}
		return mask;
	}

	public static void update() {
		if (replaying) {
			if (events.size() == 0) {
				replaying= false;
				if (MainCanvas.prevScreenId == 30) {
					MainCanvas.setScreen(MainCanvas.prevScreenId);
				}
				return;
			}
			// a recorded event is four strings: key index, action, delay, repeat count
			int delay=
					Integer.parseInt((String) events
							.elementAt(2));
			int action=
					Integer.parseInt((String) events
							.elementAt(1));
			int repeats= Integer.parseInt((String) events.elementAt(3));
			int keys=
					keyFlag(Integer.parseInt((String) events
							.elementAt(0)));
			// Action 2 first clears the event's bits from held, so they read as newly pressed this
			// frame.
			if (action == 2) {
				held &= ~keys;
			}

			// A delay of 0 ends the event and sets keys to 0, so its bits read as released. If
			// repeats remain, reset() clears every mask and the event is kept with one fewer
			// repeat. Otherwise its four strings are removed. A positive delay is counted down and
			// stored back as a string.
			if (delay == 0) {
				keys &= ~keys;
				if (repeats > 0) {
					reset();
					int remaining= repeats -= 1;
					events.removeElementAt(3);
					events.insertElementAt(String.valueOf(remaining), 3);
					return;
				}

				events.removeElementAt(3);
				events.removeElementAt(2);
				events.removeElementAt(1);
				events.removeElementAt(0);
			} else if (delay > 0) {
				delay -= 1;
				events.removeElementAt(2);
				events.insertElementAt(String.valueOf(delay), 2);
			}

			// Example: held 0b0011 and keys 0b0110 give pressed 0b0100 and released 0b0001.
			pressed= ~held & keys;
			released= held & ~keys;
			held= keys;
		} else {
			int state= poll();
			pressed= ~held & state;
			released= held & ~state;
			held= state;
		}

		frames++;
		if (pressed != 0) {
			// A click is the same mask pressed again while frames is below 4, that is, within
			// three updates of the first press. The pair is consumed, so a third press starts
			// over, and clicked lasts a single frame.
			if (lastPressed != 0 && frames < 4 && lastPressed == pressed) {
				clicked= pressed;
				lastPressed= 0;
			} else {
				frames= 0;
				clicked= 0;
				lastPressed= pressed;
			}

		} else if (clicked != 0) {
			clicked= 0;
		}

	}
}
