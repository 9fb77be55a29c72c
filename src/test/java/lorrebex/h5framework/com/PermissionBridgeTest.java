/*
 * Covers the "js_permission" bridge and its result codes: 200 for granted, 101 for not granted but
 * still askable, and 103 for refused with no rationale to show. applyPermission replaces READ_ and
 * WRITE_EXTERNAL_STORAGE in the system request with the media read permissions and
 * MANAGE_EXTERNAL_STORAGE, then answers under the names the page asked for. checkSelfPermission
 * answers the same codes at once, and they depend on what earlier requests returned.
 */
package lorrebex.h5framework.com;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.MANAGE_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lorrebex.h5framework.com.javascript.Permission;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5.RecordingWebView.class)
public class PermissionBridgeTest {
    private final MainActivity screen = H5.open("http://127.0.0.1/index.html");
    private final Permission js = H5.bridge(screen, "js_permission");

    @Test
    public void applyPermissionRequestsThemAndAnswers200_101Or103Each() throws Exception {
        js.applyPermission("{\"list\":" + new JSONArray(new String[]{CAMERA, RECORD_AUDIO, ACCESS_FINE_LOCATION,
                READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}) + ",\"callback\":\"perm\"}");
        // The request keeps the first three names and replaces both storage names with
        // READ_MEDIA_VIDEO, READ_MEDIA_AUDIO, READ_MEDIA_IMAGES and MANAGE_EXTERNAL_STORAGE.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO, ACCESS_FINE_LOCATION, READ_MEDIA_VIDEO,
                READ_MEDIA_AUDIO, READ_MEDIA_IMAGES, MANAGE_EXTERNAL_STORAGE}, asked);
        // Only RECORD_AUDIO shows a rationale, which is what separates its 101 from the 103 of the
        // location permission.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        // 10001 is the request code the screen routes to this bridge. 0 is granted and -1 is
        // denied: camera is granted; audio is denied with a rationale, giving 101; location is
        // denied without one, giving 103; the three media grants make both storage answers 200,
        // even though MANAGE_EXTERNAL_STORAGE is denied.
        screen.onRequestPermissionsResult(10001, asked, new int[]{0, -1, -1, 0, 0, 0, -1});

        JSONObject answer = new JSONObject(H5.answer("perm"));
        assertEquals(200, answer.getInt(CAMERA));
        assertEquals(101, answer.getInt(RECORD_AUDIO));
        assertEquals(103, answer.getInt(ACCESS_FINE_LOCATION));
        assertEquals(200, answer.getInt(READ_EXTERNAL_STORAGE));
        assertEquals(200, answer.getInt(WRITE_EXTERNAL_STORAGE));
        // Only the five requested names appear in the answer, none of the substituted ones.
        assertEquals(5, answer.length());
    }

    @Test
    public void checkSelfPermissionTellsGrantedAskableAndRefused() throws Exception {
        shadowOf(screen.getApplication()).grantPermissions(CAMERA);
        String list = new JSONArray(new String[]{CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}).toString();
        JSONObject status = new JSONObject(js.checkSelfPermission(list));
        assertEquals(200, status.getInt(CAMERA));
        // Neither permission has been requested yet, so both are still askable and answer 101,
        // while the ungranted WRITE_EXTERNAL_STORAGE answers 200.
        assertEquals(101, status.getInt(RECORD_AUDIO));
        assertEquals(200, status.getInt(WRITE_EXTERNAL_STORAGE));
        assertEquals(101, status.getInt(READ_EXTERNAL_STORAGE));

        // No callback id is given; the request is made only so that its denial is recorded.
        js.applyPermission("{\"list\":[\"" + RECORD_AUDIO + "\",\"" + READ_EXTERNAL_STORAGE + "\"]}");
        // All are denied and no rationale is set, so both permissions move from 101 to 103.
        screen.onRequestPermissionsResult(10001, new String[]{RECORD_AUDIO, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO,
                READ_MEDIA_IMAGES}, new int[]{-1, -1, -1, -1});
        status = new JSONObject(js.checkSelfPermission(list));
        assertEquals(103, status.getInt(RECORD_AUDIO));
        assertEquals(103, status.getInt(READ_EXTERNAL_STORAGE));
    }
}
