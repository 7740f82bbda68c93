/*
 * Sends one analytics event to two tracking services, Segment and Branch, through three overloads
 * that differ only in how much detail they attach. Each overload builds a Segment Properties map
 * and a separate JSON object with the same label and category fields. It then hands each payload
 * to its service only when the current BUILD_FOR value is listed in the matching Constants array.
 * A null context skips both services, so the event is dropped without any error.
 */
package utils;

import android.content.Context;
import android.util.Log;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import global.BudLightApplication;
import global.Constants;

import io.branch.referral.Branch;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManager {

	// ///////////////////////////////4 PARAMETERS////////////////////////
	public static void sendAnalyticsEvent(Context context, String category,
			String eventType, String eventName, long value) {

		// SEGMENT.IO------------------------------------------------------
		if (context != null) {
			// Mirrors the Branch payload below, except that putCategory writes the library's own
			// category key while Branch gets "Category". The event name is stored twice, under
			// "label" and under the literal key "Event: " with its colon and trailing space.
			Properties properties = new Properties();
			properties.putValue("label", eventName);
			properties.putCategory(category);
			properties.put("Event: ", eventName);
			properties.put("value", value);

			// The properties are built on every call, but the event is sent only for builds whose
			// BUILD_FOR appears in segmentActiveIn.
			if (Constants.contains(Constants.segmentActiveIn,
					BudLightApplication.BUILD_FOR))
				Analytics.with(context).track(eventType, properties);
		}

		// BRANCH.IO---------------------------------------------------------
		if (context != null) {
			JSONObject dataToInclude = new JSONObject();
			try {
				dataToInclude.put("label", eventName);
				dataToInclude.put("Category", category);
				dataToInclude.put("Event: ", eventName);
				dataToInclude.put("value", value);
			} catch (JSONException e) {
				// A failed put is only logged; the object, possibly partly filled, is still sent
				// below.
				Log.d("JSON EXCEPTION", e.toString() + ":");
			}

			if (Constants.contains(Constants.branchMirroringActiveIn,
					BudLightApplication.BUILD_FOR)) {

				// getInstance returns the shared Branch session, and userCompletedAction records
				// eventType as a named action with the JSON as its metadata.
				Branch branch = Branch.getInstance(context);
				branch.userCompletedAction(eventType, dataToInclude);
			}
		}
	}

	// //////////////////////////////3 PARAMETERS//////////////////////////
	public static void sendAnalyticsEvent(Context context, String category,
			String eventType, String eventName) {

		// SEGMENT.IO------------------------------------------------------
		if (context != null) {

			// Same fields as the four-argument overload, without the numeric value.
			Properties properties = new Properties();
			properties.putValue("Event: ", eventName);
			properties.putCategory(category);
			properties.put("label", eventName);

			if (Constants.contains(Constants.segmentActiveIn,
					BudLightApplication.BUILD_FOR))
				Analytics.with(context).track(eventType, properties);
		}

		// BRANCH.IO---------------------------------------------------------
		if (context != null) {
			JSONObject dataToInclude = new JSONObject();

			try {
				dataToInclude.put("label", eventName);
				dataToInclude.put("Category", category);
				dataToInclude.put("Event: ", eventName);
			} catch (JSONException e) {
				Log.d("JSON EXCEPTION", e.toString() + ":");
			}

			if (Constants.contains(Constants.branchMirroringActiveIn,
					BudLightApplication.BUILD_FOR)) {

				Branch branch = Branch.getInstance(context);
				branch.userCompletedAction(eventType, dataToInclude);
			}
		}
	}

	// //////////////////////////////2 PARAMETERS//////////////////////////
	public static void sendAnalyticsEvent(Context context, String category,
			String eventType) {

		// SEGMENT.IO------------------------------------------------------
		if (context != null) {

			// With no event name, both payloads fall back to the fixed label "Without Label" and
			// leave out the "Event: " key.
			Properties properties = new Properties();
			properties.putCategory(category);
			properties.put("label", "Without Label");

			if (Constants.contains(Constants.segmentActiveIn,
					BudLightApplication.BUILD_FOR))
				Analytics.with(context).track(eventType, properties);
		}

		// BRANCH.IO---------------------------------------------------------
		if (context != null) {
			JSONObject dataToInclude = new JSONObject();

			try {
				dataToInclude.put("label", "Without Label");
				dataToInclude.put("Category", category);
			} catch (JSONException e) {
				Log.d("JSON EXCEPTION", e.toString() + ":");
			}

			if (Constants.contains(Constants.branchMirroringActiveIn,
					BudLightApplication.BUILD_FOR)) {
				Branch branch = Branch.getInstance(context);
				branch.userCompletedAction(eventType, dataToInclude);
			}
		}
	}
}
