import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays CMIDlet in MicroEmulator's headless host, as the tests' player: it presses keys, reads the
 * states the game prints on entry ("->st N") and looks at the game's static fields.
 */
public class GameDriver {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;

	private final List<Integer> states = new ArrayList<Integer>();
	private final StringBuilder out = new StringBuilder();

	private static GameDriver current;
	private static PrintStream console;

	/**
	 * Starts the MIDlet; extra are MicroEmulator options, e.g. "--propertiesjad", "file.jad". The record
	 * store lives in memory unless extra holds "--rms", "file": then it is kept in files under a fresh
	 * home folder of this JVM, and survives stop() and a new start.
	 */
	public static GameDriver start(String... extra) {
		final GameDriver g = new GameDriver();
		// System.out is replaced once per JVM. Later starts reuse it, and each line goes to the
		// driver started last.
		if (console == null) {
			console = System.out;
			System.setOut(new PrintStream(new OutputStream() {
				StringBuilder line = new StringBuilder();

				public void write(int b) {
					// Output still reaches the real console; each line is trimmed before read()
					// sees it.
					console.write(b);
					if (b != '\n') {
						line.append((char) b);
						return;
					}
					current.read(line.toString().trim());
					line.setLength(0);
				}
			}, true));
			try {
				// One fresh home folder per JVM makes "--rms", "file" stores start empty and
				// survive restarts within the run.
				System.setProperty("user.home", Files.createTempDirectory("fashion-home").toString());
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
		current = g;
		// Waiting for a MIDlet other than this one keeps a restart from taking the stopped MIDlet
		// for the new one. state() >= 0 waits for the first printed state.
		final Object before = MIDletBridge.getCurrentMIDlet();
		final List<String> args = new ArrayList<String>();
		args.add("--resizableDevice");
		args.add("240");
		args.add("298");
		for (String e : extra)
			args.add(e);
		args.add("CMIDlet");
		// Headless.main runs on its own thread so this thread stays free to drive the game.
		new Thread(new Runnable() {
			public void run() {
				Headless.main(args.toArray(new String[0]));
			}
		}).start();
		g.waitFor("the MIDlet", new Condition() {
			public boolean holds() {
				Object m = MIDletBridge.getCurrentMIDlet();
				return m != null && m != before && MIDletBridge.getMIDletAccess().getDisplayAccess() != null && g.state() >= 0;
			}
		});
		return g;
	}

	private synchronized void read(String l) {
		out.append(l).append('\n');
		if (l.startsWith("->st "))
			states.add(Integer.valueOf(l.substring(5).trim()));
	}

	/** Ends the MIDlet, as the phone does when the player closes it. */
	public void stop() {
		try {
			MIDletBridge.getMIDletAccess().destroyApp(true);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		sleep(500);
	}

	public interface Condition {
		boolean holds();
	}

	public void waitFor(String what, Condition c) {
		// 30 s limit, polled every 50 ms; the error lists the states entered so far.
		long end = System.currentTimeMillis() + 30000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("waited in vain for " + what + "; states entered: " + states());
			sleep(50);
		}
	}

	/** Waits until the game is in state s, with no transition under way. */
	public void waitState(final int s) {
		waitFor("state " + s, new Condition() {
			public boolean holds() {
				// A matching nextState means no transition is pending.
				return getInt("CFSM", "currentState") == s && getInt("CFSM", "nextState") == s;
			}
		});
		sleep(300);
	}

	public synchronized List<Integer> states() {
		return new ArrayList<Integer>(states);
	}

	public synchronized int state() {
		return states.isEmpty() ? -1 : states.get(states.size() - 1);
	}

	public synchronized String output() {
		return out.toString();
	}

	/** Presses and releases each key, once the game takes keys, and waits until it has read it. */
	public void press(int... keys) {
		for (int k : keys) {
			waitFor("the keys to be free", new Condition() {
				public boolean holds() {
					// Anything but TRUE counts as free.
					return !Boolean.TRUE.equals(get("CWindowManager", "blockKeys"));
				}
			});
			DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
			d.keyPressed(k);
			d.keyReleased(k);
			final boolean[] delivered = {false};
			// Waits for a runnable queued on the display after the key events, then for
			// CEvents.events slots 0 to 2 to clear, which means the game has taken the key.
			d.getDisplay().callSerially(new Runnable() {
				public void run() {
					delivered[0] = true;
				}
			});
			waitFor("the key to reach the game", new Condition() {
				public boolean holds() {
					return delivered[0];
				}
			});
			waitFor("the key to be read", new Condition() {
				public boolean holds() {
					for (int i = 0; i < 3; i++)
						if (getInt("CEvents", "events", i) != 0)
							return false;
					return true;
				}
			});
			// 250 ms between keys.
			sleep(250);
		}
	}

	/** Presses key until c holds: a key that comes while the game loop handles a timer's tick is lost. */
	public void pressUntil(int key, Condition c) {
		// Up to 4 presses, each watched for about 1 s (20 x 50 ms).
		for (int i = 0; i < 4; i++) {
			press(key);
			for (int t = 0; t < 20; t++) {
				if (c.holds())
					return;
				sleep(50);
			}
		}
		throw new AssertionError("key " + key + " had no effect; states entered: " + states());
	}

	/** Presses key again until the game leaves state s: a key can be lost to a timer tick. */
	public void leave(int key, final int s) {
		pressUntil(key, new Condition() {
			public boolean holds() {
				// A transition already under way counts as leaving.
				return getInt("CFSM", "currentState") != s || getInt("CFSM", "nextState") != s;
			}
		});
	}

	/** The game is in state s. */
	public Condition in(final int s) {
		return new Condition() {
			public boolean holds() {
				return getInt("CFSM", "currentState") == s;
			}
		};
	}

	/** From the start to the main menu, choosing the sound level with RIGHT and FIRE. */
	public static GameDriver toMainMenu(String... extra) {
		GameDriver g = start(extra);
		g.waitState(26);
		g.waitFor("the sound-level choice", g.flag("CFlags", "isSoundsOnScreen"));
		g.press(RIGHT, FIRE);
		g.waitState(3);
		g.press(FIRE);
		g.waitState(4);
		return g;
	}

	public Condition flag(final String cls, final String field) {
		return new Condition() {
			public boolean holds() {
				return Boolean.TRUE.equals(get(cls, field));
			}
		};
	}

	/** A static field of the game's class (or a field of the controller), as the MIDlet's class loader holds it. */
	public Object get(String cls, String field) {
		try {
			// Static fields are read with no owner; any other field is read from CMIDlet.control.
			return field(cls, field).get(owner(field(cls, field)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public int getInt(String cls, String field) {
		return ((Number) get(cls, field)).intValue();
	}

	public int getInt(String cls, String field, int index) {
		return ((Number) Array.get(get(cls, field), index)).intValue();
	}

	public void set(String cls, String field, Object value) {
		try {
			field(cls, field).set(owner(field(cls, field)), value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The slot of a running animation, or -1. */
	public int poz(int ani) {
		for (int i = 0; i < getInt("CAnimation", "aniNumber"); i++)
			if (getInt("CAnimation", "aniIndexes", i) == ani)
				return i;
		return -1;
	}

	/** The control a running animation made its n-th star (CWindowManager.getStar). */
	public Object star(int ani, int n) {
		int poz = poz(ani);
		return Array.get(Array.get(get("CWindowManager", "aniList"), poz), ((Number) Array.get(Array.get(get("CWindowManager", "star"), poz), n)).intValue());
	}

	/** The text of the first label of a running animation that has one, or null. */
	public String label(int ani) {
		Object controls = Array.get(get("CWindowManager", "aniList"), poz(ani));
		for (int i = 0; i < getInt("CWindowManager", "tops", poz(ani)); i++) {
			Object c = Array.get(controls, i);
			// Compares the plain class name, so a subclass of CLabel does not match.
			if (c.getClass().getName().equals("CLabel") && of(c, "text") != null)
				return new String((byte[]) of(c, "text"));
		}
		return null;
	}

	/** A field of one of the game's objects. */
	public static Object of(Object o, String field) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(field);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		throw new AssertionError("no field " + field);
	}

	private Object owner(Field f) throws Exception {
		return Modifier.isStatic(f.getModifiers()) ? null : field("CMIDlet", "control").get(null);
	}

	private Field field(String cls, String field) throws Exception {
		// Resolving through the MIDlet's class loader gives the running game's classes and their
		// statics.
		ClassLoader l = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		Class<?> c = Class.forName(cls, true, l);
		while (true) {
			try {
				Field f = c.getDeclaredField(field);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// Searches each superclass in turn; the last NoSuchFieldException is rethrown.
				if (c.getSuperclass() == null)
					throw e;
				c = c.getSuperclass();
			}
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
