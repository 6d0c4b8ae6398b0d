/*
 * Reads a seed JSON file into in-memory maps of users, tags, stories, compilations and images,
 * then answers queries and builds the response bodies from them. The constructor sets each story's
 * publish time from its DaysAgo and Index, numbers its chapters from 1, and fills in missing
 * paragraph fields through paragraph(). It also makes a 16×16 single-colour PNG for every image
 * key the seed names. The counting helpers scan whole collections on each call, so results always
 * follow the latest state of those collections. The shape methods return LinkedHashMaps built by
 * m(), so keys keep the order they are written in.
 */
package stubserver;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The data of the stand-in for the app's servers, kept in memory and started from a seed file,
 * and the JSON shapes the app's entity classes read (only the fields they declare).
 */
final class Store {
    static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    static final long DAY = 24L * 3600 * 1000;
    static final String TIME = "yyyy-MM-dd HH:mm:ss Z 'UTC'";

    static class User {
        public String Id, Nickname, Password = "", AvatarUrl = "", Profile = "", QQ = "", UmengUID;
        public int Role = 1;
        Set<String> followees = new LinkedHashSet<>(), seenFollowers = new HashSet<>(), tags = new LinkedHashSet<>();
        Map<Integer, Long> favorites = new LinkedHashMap<>();
        List<Integer> history = new ArrayList<>();
        Set<Integer> tickets = new HashSet<>();
        long notifyMark;
    }

    static class Chapter {
        public int Index;
        public String Title = "";
        public long Version = 1;
        public List<Map<String, Object>> Paragraphs = new ArrayList<>();
        long publishTime;
        int viewCount;
        Map<String, byte[]> media = new LinkedHashMap<>();
    }

    static class Story {
        public int Index, Type = 1, Status = 1, DaysAgo, ViewCount;
        public String Title = "", Summary = "", CoverURL = "", SmallCoverURL = "", Author, Category = "", Reason = "";
        public String[] Tags = {};
        public boolean IsFinished, IsRecommendedByEditor, IsHotOnOtherPlatform;
        public long InfoVersion = 1;
        public List<Chapter> Chapters = new ArrayList<>();
        long publishTime;
        Map<String, Integer> rates = new HashMap<>();
    }

    static class Tag {
        public String ID, Name, Alias, PictURL = "";
        public boolean IsPublishTag = true;
    }

    static class Compilation {
        public String ID, Title, Summary = "", CoverURL = "";
        public String[] Tags = {};
        public int[] Stories = {};
        public int ViewCount;
    }

    static class Comment {
        String id, authorId, content;
        int story;
        long at = System.currentTimeMillis();
        Set<String> likes = new LinkedHashSet<>();
        List<Reply> replies = new ArrayList<>();
    }

    static class Reply {
        String id, commentId, fromId, to, content;
        long at = System.currentTimeMillis();
    }

    static class Note {
        int messageId, action, target;
        String whoId, content, targetId;
        long at = System.currentTimeMillis();
    }

    static class Danmu {
        int story, chapter, paragraph, seq;
        String content;
    }

    static class Seed {
        public List<User> users = new ArrayList<>();
        public List<Tag> tags = new ArrayList<>();
        public List<Story> stories = new ArrayList<>();
        public List<Compilation> compilations = new ArrayList<>();
        public List<Map<String, Object>> categories = new ArrayList<>(), announcements = new ArrayList<>();
        public Map<String, Object> hot = new LinkedHashMap<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<Integer, Story> stories = new LinkedHashMap<>();
    final Map<String, Tag> tags = new LinkedHashMap<>();
    final Map<String, Compilation> compilations = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Reply> replies = new HashMap<>();
    final Map<String, List<Note>> notes = new HashMap<>();
    final Map<String, Integer> notesRead = new HashMap<>();
    final List<Danmu> danmu = new ArrayList<>();
    final List<String> logs = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Seed seed;
    int nextId = 1000;

    Store(File seedFile) throws IOException {
        seed = JSON.readValue(seedFile, Seed.class);
        long now = System.currentTimeMillis();
        for (User u : seed.users) {
            users.put(u.Id, u);
            image(u.AvatarUrl);
        }
        for (Tag t : seed.tags) {
            tags.put(t.ID, t);
            image(t.PictURL);
        }
        for (Story s : seed.stories) {
            s.publishTime = now - s.DaysAgo * DAY - s.Index * 60000L;
            for (Chapter c : s.Chapters) {
                c.Index = s.Chapters.indexOf(c) + 1;
                c.publishTime = s.publishTime;
                for (int i = 0; i < c.Paragraphs.size(); i++) {
                    c.Paragraphs.set(i, paragraph(c.Paragraphs.get(i), s.Index + "-" + c.Index + "-" + (i + 1), i + 1));
                }
            }
            stories.put(s.Index, s);
            image(s.CoverURL);
            image(s.SmallCoverURL);
        }
        for (Compilation c : seed.compilations) {
            compilations.put(c.ID, c);
            image(c.CoverURL);
        }
        for (Map<String, Object> m : seed.categories) {
            image((String) m.get("IconURL"));
        }
        for (Map<String, Object> m : seed.announcements) {
            image((String) m.get("CoverURL"));
        }
    }

    /** A small one-colour PNG for an image key the seed names. */
    private void image(String key) throws IOException {
        if (key == null || key.isEmpty() || images.containsKey(key)) {
            return;
        }
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                img.setRGB(x, y, key.hashCode() & 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        images.put(key, out.toByteArray());
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    User byNick(String nickname) {
        for (User u : users.values()) {
            if (u.Nickname.equals(nickname)) {
                return u;
            }
        }
        return null;
    }

    String login(User u) {
        String token = "t" + newId() + Long.toHexString(System.nanoTime());
        tokens.put(token, u);
        return token;
    }

    static boolean published(Story s) {
        return s.Status == 1 && !s.Chapters.isEmpty();
    }

    List<Story> publishedStories() {
        List<Story> list = new ArrayList<>();
        for (Story s : stories.values()) {
            if (published(s)) {
                list.add(s);
            }
        }
        list.sort((a, b) -> Long.compare(b.publishTime, a.publishTime));
        return list;
    }

    List<Story> storiesOf(User u) {
        List<Story> list = new ArrayList<>();
        for (Story s : publishedStories()) {
            if (s.Author.equals(u.Id)) {
                list.add(s);
            }
        }
        return list;
    }

    int followerCount(User u) {
        int n = 0;
        for (User f : users.values()) {
            if (f.followees.contains(u.Id)) {
                n++;
            }
        }
        return n;
    }

    int rateCount(Story s, int t) {
        int n = 0;
        for (int v : s.rates.values()) {
            if (v == t) {
                n++;
            }
        }
        return n;
    }

    int niceCount(User u) {
        int n = 0;
        for (Story s : storiesOf(u)) {
            n += rateCount(s, 1);
        }
        return n;
    }

    int barrages(int story, int chapter) {
        int n = 0;
        for (Danmu d : danmu) {
            if (d.story == story && (chapter < 0 || d.chapter == chapter)) {
                n++;
            }
        }
        return n;
    }

    List<Comment> commentsOf(int story) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.story == story) {
                list.add(0, c);
            }
        }
        return list;
    }

    void note(User owner, User who, int action, int target, String content, String targetId) {
        if (owner == null || owner == who) {
            return;
        }
        List<Note> list = notes.computeIfAbsent(owner.Nickname, k -> new ArrayList<>());
        Note n = new Note();
        n.messageId = list.size() + 1;
        n.action = action;
        n.target = target;
        n.whoId = who.Id;
        n.content = content;
        n.targetId = targetId;
        list.add(n);
    }

    /** The fields of a Paragraph, in order; missing ones get the given id and index or a default. */
    static Map<String, Object> paragraph(Map<String, Object> p, String id, int index) {
        return m("Id", p.containsKey("Id") ? p.get("Id") : id, "Index", p.containsKey("Index") ? p.get("Index") : index,
                "Type", p.containsKey("Type") ? p.get("Type") : 7, "Role", p.get("Role"),
                "RoleAvatarUrl", p.containsKey("RoleAvatarUrl") ? p.get("RoleAvatarUrl") : "", "Content", p.get("Content"),
                "HoldTime", p.containsKey("HoldTime") ? p.get("HoldTime") : Integer.valueOf(5).equals(p.get("Type")) ? 0 : 2000, "Attributes", p.get("Attributes"));
    }

    static long consume(Chapter c) {
        long ms = 0;
        for (Map<String, Object> p : c.Paragraphs) {
            Object t = p.get("HoldTime");
            ms += t instanceof Number ? ((Number) t).longValue() : 0;
        }
        return ms;
    }

    static long consume(Story s) {
        long ms = 0;
        for (Chapter c : s.Chapters) {
            ms += consume(c);
        }
        return ms;
    }

    static String date(String pattern, long time) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    /** The chapter package: a flat zip of {c}.json (the paragraphs) and its media files. */
    static byte[] zip(Chapter c) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry(c.Index + ".json"));
        zip.write(JSON.writeValueAsBytes(c.Paragraphs));
        for (Map.Entry<String, byte[]> e : c.media.entrySet()) {
            zip.putNextEntry(new ZipEntry(e.getKey()));
            zip.write(e.getValue());
        }
        zip.close();
        return out.toByteArray();
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // JSON shapes, named after the entity classes.

    Map<String, Object> simpleUser(User u) {
        return m("Id", u.Id, "Nickname", u.Nickname, "AvatarUrl", u.AvatarUrl, "Role", u.Role, "Profile", u.Profile);
    }

    Map<String, Object> tokenAndAvatarUrl(User u, String token) {
        return m("Token", token, "AvatarURL", u.AvatarUrl, "IsHadFollowedTags", !u.tags.isEmpty(), "Role", u.Role,
                "UserID", u.Id, "Nickname", u.Nickname);
    }

    Map<String, Object> simpleChapter(Story s, Chapter c) throws IOException {
        long ms = consume(c);
        return m("Index", c.Index, "Title", c.Title, "ViewCount", c.viewCount, "BarrageCount", barrages(s.Index, c.Index),
                "ConsumeTime", (int) ms, "ConsumeTimeString", String.format("%d:%02d", ms / 60000, ms / 1000 % 60),
                "PublishTime", date(TIME, c.publishTime), "PackageSize", zip(c).length,
                "PackageURL", "/story/" + s.Index + "/chapter/" + c.Index + ".zip?v=" + c.Version, "Version", c.Version);
    }

    Map<String, Object> storyV3(Story s, User me) throws IOException {
        List<Object> chapters = new ArrayList<>();
        for (Chapter c : s.Chapters) {
            chapters.add(simpleChapter(s, c));
        }
        return m("Index", s.Index, "Title", s.Title, "CoverURL", s.CoverURL, "SmallCoverURL", s.SmallCoverURL,
                "Author", simpleUser(users.get(s.Author)), "Summary", s.Summary, "Tags", s.Tags, "ViewCount", s.ViewCount,
                "BarrageCount", barrages(s.Index, -1), "ConsumeTime", String.valueOf(consume(s)),
                "RecommendTime", date("yyyy-MM-dd", s.publishTime),
                "Rate", me == null || !s.rates.containsKey(me.Id) ? 0 : s.rates.get(me.Id),
                "Ticket", me != null && me.tickets.contains(s.Index) ? 1 : 0, "CoverCrop", m("X", 0, "Y", 0, "W", 0, "H", 0),
                "OriginalConsumeTime", consume(s), "IsHotOnOtherPlatform", s.IsHotOnOtherPlatform, "Chapters", chapters,
                "CommentCount", commentsOf(s.Index).size(), "NiceRateCount", rateCount(s, 1),
                "OrdinaryRateCount", rateCount(s, 2), "AwfulRateCount", rateCount(s, 3), "Status", s.Status,
                "CreatedBy", Integer.parseInt(s.Author), "Reason", s.Reason,
                "PublishTime", date(TIME, s.publishTime), "InfoVersion", s.InfoVersion,
                "Type", s.Type, "SurvivalAt", s.publishTime / 1000);
    }

    Map<String, Object> story(Story s, User me) {
        Object category = s.Category;
        for (Map<String, Object> c : seed.categories) {
            if (s.Category.equals(c.get("Id"))) {
                category = c.get("Category");
            }
        }
        int favorites = 0;
        for (User u : users.values()) {
            favorites += u.favorites.containsKey(s.Index) ? 1 : 0;
        }
        return m("Index", s.Index, "Title", s.Title, "CoverURL", s.CoverURL, "SmallCoverURL", s.SmallCoverURL,
                "Author", simpleUser(users.get(s.Author)), "Summary", s.Summary, "Tags", s.Tags, "ViewCount", s.ViewCount,
                "BarrageCount", barrages(s.Index, -1), "ConsumeTime", String.valueOf(consume(s)),
                "UpdateTime", date("yyyy-MM-dd", s.Chapters.isEmpty() ? s.publishTime : s.Chapters.get(s.Chapters.size() - 1).publishTime),
                "Category", category, "IsOriginal", true, "IsFinished", s.IsFinished,
                "IsFavorited", me != null && me.favorites.containsKey(s.Index), "IsRecommendedByEditor", s.IsRecommendedByEditor,
                "FavoriteCount", favorites);
    }

    Map<String, Object> reply(Reply r) {
        Comment c = comments.get(r.commentId);
        return m("ID", r.id, "From", simpleUser(users.get(r.fromId)), "To", r.to, "Content", r.content,
                "IsStoryAuthor", r.fromId.equals(stories.get(c.story).Author),
                "CreatedAt", date(TIME, r.at));
    }

    /** replyCnt < 0 lists all replies. */
    Map<String, Object> comment(Comment c, User me, int replyCnt) {
        List<Object> list = new ArrayList<>();
        for (Reply r : c.replies) {
            if (replyCnt < 0 || list.size() < replyCnt) {
                list.add(reply(r));
            }
        }
        return m("ID", c.id, "Author", simpleUser(users.get(c.authorId)), "IsLiked", me != null && c.likes.contains(me.Id),
                "Content", c.content, "StoryIndex", String.valueOf(c.story), "LikeCount", c.likes.size(),
                "ReplyCount", c.replies.size(), "CreatedAt", date(TIME, c.at), "Replies", list);
    }

    Map<String, Object> tag(Tag t, User me) {
        int followers = 0;
        for (User u : users.values()) {
            followers += u.tags.contains(t.ID) ? 1 : 0;
        }
        return m("ID", t.ID, "Name", t.Name, "Alias", t.Alias, "PictURL", t.PictURL, "IsPublishTag", t.IsPublishTag,
                "IsFollowed", me != null && me.tags.contains(t.ID), "FollowerCount", followers);
    }

    Map<String, Object> specialEdition(Compilation c) {
        int n = 0;
        for (int i : c.Stories) {
            n += stories.containsKey(i) && published(stories.get(i)) ? 1 : 0;
        }
        return m("ID", c.ID, "Title", c.Title, "Summary", c.Summary, "CoverURL", c.CoverURL, "Tags", c.Tags,
                "StoryCount", n, "ViewCount", c.ViewCount);
    }

    Map<String, Object> leanCloud(Note n) {
        User who = users.get(n.whoId);
        String at = date("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", n.at);
        return m("data", m("Action", n.action, "Target", n.target,
                        "Who", m("Id", who.Id, "Nickname", who.Nickname, "AvatarUrl", who.AvatarUrl),
                        "Content", n.content, "TargetID", n.targetId, "CreatedAt", at),
                "objectId", "n" + n.messageId + "-" + n.at, "updatedAt", at, "createdAt", at, "inboxType", "default",
                "messageId", n.messageId);
    }
}
