/*
 * Part of the phone stand-in (see Phone): Robolectric hosts the app for one console session.
 */
package stubconsole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Phone.QUALIFIERS)
public class PhoneSession {
	@Test
	public void run() throws Exception {
		new Phone().start().console();
	}
}
