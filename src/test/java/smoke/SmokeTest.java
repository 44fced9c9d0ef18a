package smoke;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appName() {
        assertEquals("Security", RuntimeEnvironment.getApplication().getString(com.ml.klby.yijie.R.string.app_name));
        assertEquals("com.galdarix.lufy.sdk.retrofit2.Retrofit", com.galdarix.lufy.sdk.retrofit2.Retrofit.class.getName());
    }
}
