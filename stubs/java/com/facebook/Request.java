/*
 * Stand-in for the Facebook SDK 3 graph request (sign-in service, which can't be had here). It is
 * answered by a small stand-in graph that holds one user (an id and a name) and his three friends:
 *   GET me            the user          GET me/friends    the friends (id, name, first and last name)
 *   POST me/feed      a new post id (needs publish_actions)
 *   DELETE <id>       done              anything else     an error, as for a closed session
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	static final String USER_ID = "100000000000001", USER_NAME = "Stand-in User";
	/** The user's friends: id, then name. */
	private static final String[][] FRIENDS = {{"100000000000002", "Ann Carter"}, {"100000000000003", "Ben Morris"}, {"100000000000004", "Cleo Diaz"}};
	private static int posts = 0;

	private final Session session;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private Bundle parameters;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				JSONObject me = response.getGraphObject();
				callback.onCompleted(me == null ? null : new GraphUser(me), response);
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				if (response.getGraphObject() != null) {
					users = new ArrayList<GraphUser>();
					JSONArray data = response.getGraphObject().optJSONArray("data");
					for (int i = 0; i < data.length(); i++) users.add(new GraphUser(data.optJSONObject(i)));
				}
				callback.onCompleted(users, response);
			}
		});
	}

	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		return new RequestAsyncTask(requests).execute();
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Answers the request from the stand-in graph and hands the answer to its callback. */
	void run() {
		Response response = answer();
		if (callback != null) callback.onCompleted(response);
	}

	private Response answer() {
		if (session == null || !session.isOpened()) return error("Session is not open");
		try {
			if (httpMethod == HttpMethod.GET && graphPath.equals("me")) {
				return new Response(user(USER_ID, USER_NAME), null);
			}
			if (httpMethod == HttpMethod.GET && graphPath.equals("me/friends")) {
				JSONArray data = new JSONArray();
				for (String[] f : FRIENDS) data.put(user(f[0], f[1]));
				return new Response(new JSONObject().put("data", data), null);
			}
			if (httpMethod == HttpMethod.POST && graphPath.equals("me/feed")) {
				if (!session.getPermissions().contains("publish_actions")) return error("publish_actions is needed");
				return new Response(new JSONObject().put("id", USER_ID + "_" + (++posts)), null);
			}
			if (httpMethod == HttpMethod.DELETE) {
				return new Response(new JSONObject().put("success", true), null);
			}
		} catch (Exception e) {
			return error(e.getMessage());
		}
		return error("Unknown path " + httpMethod + " " + graphPath);
	}

	private static JSONObject user(String id, String name) throws org.json.JSONException {
		return new JSONObject().put("id", id).put("name", name).put("first_name", name.split(" ")[0]).put("last_name", name.split(" ")[1]);
	}

	private static Response error(String message) {
		return new Response(null, new FacebookRequestError(message));
	}
}
