/*
 * Tests the rules under the screens directly: reading a device name out of raw advertisement
 * bytes, turning the light's reply frames into EventBus messages, and answering a failed
 * characteristic write. An Events subscriber is registered on the default bus before each test and
 * unregistered after, so every Message the screens post during a test is collected in seen.
 */
package com.cynevel.nightlight;

import static com.cynevel.nightlight.AppHost.*;
import static com.cynevel.nightlight.btsmart.StandInLight.frame;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynevel.nightlight.btsmart.BleUartHelper;
import com.cynevel.nightlight.model.AlarmData;
import com.cynevel.nightlight.model.ConfigModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the screens: advertisement names, the light's replies, a failed request. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Takes the screens' events off the bus, as the screens do. */
    public static class Events {
        final List<Message> seen = new ArrayList<>();

        @Subscribe
        public void onMessageEvent(Message message) {
            // A copy is kept because Android may recycle the posted Message after delivery.
            seen.add(Message.obtain(message));
        }
    }

    private final Events events = new Events();

    @Before
    public void setUp() {
        prepare();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void theNameIsReadFromTheAdvertisementPastOtherFields() {
        // Advertisement structures are length, type, data: a flags entry of length 2, a 16-bit
        // service UUID list of length 3, then type 0x09, the complete local name, whose length 6
        // covers the type byte and the five letters of WX-05.
        byte[] advert = {2, 0x01, 0x06, 3, 0x03, (byte) 0xf0, (byte) 0xff, 6, 0x09, 'W', 'X', '-', '0', '5'};
        assertEquals("WX-05", BleUartHelper.parseDeviceName(advert));
        // With only a flags structure, or no bytes at all, the parser must return null.
        assertNull(BleUartHelper.parseDeviceName(new byte[]{2, 0x01, 0x06}));
        assertNull(BleUartHelper.parseDeviceName(null));
    }

    @Test
    public void repliesBecomeTheScreensEvents() {
        ClockActivity clock = pick(launch(), 0);
        events.seen.clear();
        clock.didReceiveBleData(frame(0x06, 12, 0x3c, 1, 0));
        clock.didReceiveBleData(frame(0x05, 1, 7, 23, 5, 2, 1, 4));
        // Four inputs but three expected events: one of these four must raise no event.
        clock.didReceiveBleData(new byte[]{0x5a, 0x5a, 5, 0x07, 0, 60, 0});
        clock.didReceiveBleData(frame(0x07, 1, 44));
        assertEquals(3, events.seen.size());

        ConfigModel config = (ConfigModel) events.seen.get(0).obj;
        assertEquals(1, config.timeFormat);
        assertEquals(2, config.lightDuration);
        List<AlarmData> alarms = (List<AlarmData>) events.seen.get(1).obj;
        assertEquals(1, alarms.size());
        assertEquals("23:05", alarms.get(0).time);
        assertEquals(2, alarms.get(0).repeatType);
        assertEquals(4, alarms.get(0).level);
        // 300 equals 1 × 256 + 44, the two bytes after 0x07 read high byte first.
        assertEquals(300, events.seen.get(2).arg1);
    }

    @Test
    public void aWriteTheLightCannotTakeAnswersFailureWithTheRequestId() {
        pick(launch(), 0);
        connect(0);
        List<Message> answers = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(Message.obtain(msg));
            }
        };
        UUID unknown = UUID.fromString("0000fff9-0000-1000-8000-00805f9b34fb");
        service.writeCharacteristicValue(7, unknown, unknown, new byte[]{1}, handler);
        // Runs the main looper's queue so the failure message reaches the handler before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertEquals(5, answers.get(0).what);
        // The failure answer has what 5 and carries back the request id 7 given to the write.
        assertEquals(7, answers.get(0).getData().getInt("CLIENTREQUESTID"));
    }
}
