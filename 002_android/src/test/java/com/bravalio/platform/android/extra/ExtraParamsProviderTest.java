package com.bravalio.platform.android.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.bravalio.platform.android.SdkTestRule;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtraParamsProviderTest {
	@Rule
	public SdkTestRule sdk = new SdkTestRule();

	@Test
	public void everyCallThrowsBeforeInit() throws Exception {
		// Every public method is called statically, either with no argument or with a single
		// false. A public method with other parameters breaks this loop.
		for (Method m : ExtraParamsProvider.class.getDeclaredMethods()) {
			if (!java.lang.reflect.Modifier.isPublic(m.getModifiers()))
				continue;
			try {
				m.invoke(null, m.getParameterTypes().length == 0 ? new Object[0] : new Object[] { false });
				// Reaching this line means the method returned instead of throwing.
				fail(m.getName());
			} catch (java.lang.reflect.InvocationTargetException e) {
				// Reflection wraps the thrown exception. Its cause must be exactly this class, not
				// a subclass.
				assertEquals(m.getName(), XinydCallMethodBeforeInitException.class, e.getCause().getClass());
			}
		}
	}

	@Test
	public void returnsInitsValues() throws Exception {
		sdk.init();
		assertSame(sdk.activity, ExtraParamsProvider.getActivity());
		assertEquals(sdk.activity.getPackageName(), ExtraParamsProvider.getPackageName());
		assertEquals(sdk.activity.getPackageName(), ExtraParamsProvider.getResPackageName());
		assertEquals("client-7", ExtraParamsProvider.getClientID());
		assertEquals("secret-7", ExtraParamsProvider.getClientSecret());
		// The game id 7 is passed to init as an int but comes back as the string "7".
		assertEquals("7", ExtraParamsProvider.getGameID());
		assertEquals(2, ExtraParamsProvider.getPlatformID());
		// The flag is set to true first, so the call with false is seen to change it.
		XinydExtra.shouldPushNotification = true;
		ExtraParamsProvider.shouldPushNotification(false);
		assertFalse(XinydExtra.shouldPushNotification);
	}
}
