// Stand-in for the hi-score server (placeholder host scores.example, path /scores/StuntExtreme.php),
// registered on a BackendServer (RedirectTraffic sends the placeholder host there). It keeps the
// scores it is sent: one best score per player (UUID, with the name last sent), and answers every
// post the way HiScoreScreen.parseResponse reads it: 30 "name|score|" pairs, best first (padded
// with "-|0|"), then the sender's "rank|" (1 = best).
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {
    public static final String PATH = "/scores/StuntExtreme.php";
    public static final int LIST_SIZE = 30;

    /** Best score per player id. */
    public final Map<String, Integer> best = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
    /** Name last sent per player id. */
    public final Map<String, String> names = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public static ScoreServer install(BackendServer backend) {
        ScoreServer s = new ScoreServer();
        backend.handle(PATH, r -> new BackendServer.Reply(200, "text/plain",
                s.post(r.params.get("UUID"), r.params.get("fname"), r.params.get("score"))));
        return s;
    }

    /** Keeps the score (if it is the player's best) and answers the list with the player's rank. */
    public synchronized String post(String id, String name, String score) {
        if (id == null || id.isEmpty()) id = name == null ? "anonymous" : name;
        names.put(id, name == null || name.isEmpty() ? "player" : name);
        int value;
        try {
            value = Integer.parseInt(score);
        } catch (Exception e) {
            value = 0;
        }
        Integer old = best.get(id);
        if (old == null || value > old) best.put(id, value);

        List<String> ids = new ArrayList<>(best.keySet());
        ids.sort((a, b) -> Integer.compare(best.get(b), best.get(a)));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < LIST_SIZE; i++) {
            if (i < ids.size()) {
                out.append(names.get(ids.get(i)).replace("|", " ")).append('|').append(best.get(ids.get(i))).append('|');
            } else {
                out.append("-|0|");
            }
        }
        out.append(ids.indexOf(id) + 1).append('|');
        return out.toString();
    }
}
