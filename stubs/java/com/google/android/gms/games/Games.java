// Stand-in for Google Play Games: achievements and leaderboard scores of the signed-in local player are kept in memory; the UI intents name the Games app's actions.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {

    /** The client's API; the local player needs none. */
    public static final Object API = new Object();

    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    public static final class AchievementsApi {
        private final Set<String> mUnlocked = new HashSet<String>();
        /**
         * Steps only add up: with no total known, an incremental achievement never unlocks from
         * steps here.
         */
        private final Map<String, Integer> mSteps = new HashMap<String, Integer>();

        public Intent getAchievementsIntent(GoogleApiClient client) {
            client.checkConnected();
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public synchronized void unlock(GoogleApiClient client, String id) {
            client.checkConnected();
            mUnlocked.add(id);
        }

        public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
            client.checkConnected();
            Integer steps = mSteps.get(id);
            mSteps.put(id, ((steps != null) ? steps : 0) + numSteps);
        }

        /** For tests: whether the achievement is unlocked, and its steps so far. */
        public synchronized boolean isUnlocked(String id) {
            return mUnlocked.contains(id);
        }

        public synchronized int getSteps(String id) {
            Integer steps = mSteps.get(id);
            return (steps != null) ? steps : 0;
        }

    }

    public static final class LeaderboardsApi {
        private final Map<String, Long> mBestScores = new HashMap<String, Long>();

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            client.checkConnected();
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            client.checkConnected();
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }

        public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            client.checkConnected();
            Long best = mBestScores.get(leaderboardId);
            // Keeps just the highest score per leaderboard; the real service keeps bests per time
            // span and may rank lower scores higher.
            if (best == null || score > best) {
                mBestScores.put(leaderboardId, score);
            }
        }

        /** For tests: the best score submitted to the leaderboard, or null. */
        public synchronized Long getBestScore(String leaderboardId) {
            return mBestScores.get(leaderboardId);
        }
    }
}
