package stubserver;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.Store.Chapter;
import stubserver.Store.Comment;
import stubserver.Store.Compilation;
import stubserver.Store.Danmu;
import stubserver.Store.Note;
import stubserver.Store.Reply;
import stubserver.Store.Story;
import stubserver.Store.Tag;
import stubserver.Store.User;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;

import static stubserver.Store.m;

/**
 * Stands in for the endpoints of the app's servers (written from the app's API classes), working on
 * the Store. Refusals are HTTP 200 with Result false, as the app expects.
 */
final class Api {
    private static final String S = "/(\\d+)";
    private static final String ANY = "/([^/]+)";
    private final Store st;

    Api(Store store) {
        st = store;
    }

    static Map<String, Object> ok(Object data) {
        return m("Result", true, "ErrorMsg", "", "Data", data);
    }

    static Map<String, Object> fail(String message) {
        return m("Result", false, "ErrorMsg", message);
    }

    private User me(Req r) {
        return st.tokens.get(r.p("token"));
    }

    private Story story(int index) {
        return st.stories.get(index);
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int per = Math.max(1, r.i("numPerPage", 10));
        int from = Math.max(0, r.i("pageNum", 1) - 1) * per;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + per));
    }

    private static int pageSum(List<?> all, Req r) {
        int per = Math.max(1, r.i("numPerPage", 10));
        return (all.size() + per - 1) / per;
    }

    private List<Object> v3(List<Story> list, User me) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Story s : list) {
            out.add(st.storyV3(s, me));
        }
        return out;
    }

    private List<Object> v1(List<Story> list, User me) {
        List<Object> out = new ArrayList<>();
        for (Story s : list) {
            out.add(st.story(s, me));
        }
        return out;
    }

    private List<Object> comments(List<Comment> list, User me, int replyCnt) {
        List<Object> out = new ArrayList<>();
        for (Comment c : list) {
            out.add(st.comment(c, me, replyCnt));
        }
        return out;
    }

    /** 1 newest, 2 most viewed, 3 most good ratings. */
    private List<Story> sorted(List<Story> list, int sort) {
        if (sort == 2) {
            list.sort((a, b) -> b.ViewCount - a.ViewCount);
        } else if (sort == 3) {
            list.sort((a, b) -> st.rateCount(b, 1) - st.rateCount(a, 1));
        }
        return list;
    }

    private boolean matches(Story s, String q) {
        String lq = q.toLowerCase();
        if (s.Title.toLowerCase().contains(lq) || st.users.get(s.Author).Nickname.toLowerCase().contains(lq)) {
            return true;
        }
        for (String t : s.Tags) {
            Tag tag = tagByName(t);
            if (t.equalsIgnoreCase(q) || tag != null && tag.Alias.equalsIgnoreCase(q)) {
                return true;
            }
        }
        return false;
    }

    private Tag tagByName(String nameOrAlias) {
        for (Tag t : st.tags.values()) {
            if (t.Name.equals(nameOrAlias) || t.Alias.equals(nameOrAlias)) {
                return t;
            }
        }
        return null;
    }

    private Object search(Req r, Tag tag) throws Exception {
        User me = me(r);
        List<Story> found = new ArrayList<>();
        // The rankings ask for "day", "week" or "month": the stories published in that period.
        int period = Arrays.asList("day", "week", "month").indexOf(r.p("q"));
        long since = System.currentTimeMillis() - new int[] {1, 7, 30}[Math.max(period, 0)] * Store.DAY;
        for (Story s : st.publishedStories()) {
            if (tag != null ? Arrays.asList(s.Tags).contains(tag.Name)
                    : period >= 0 ? s.publishTime > since : matches(s, r.p("q"))) {
                found.add(s);
            }
        }
        sorted(found, tag == null ? 2 : r.i("sort", 1));
        return ok(m("Stories", v3(page(found, r), me), "PageSum", pageSum(found, r), "MatchCount", found.size(),
                "Tag", tag == null ? (tagByName(r.p("q")) == null ? null : st.tag(tagByName(r.p("q")), me)) : st.tag(tag, me)));
    }

    private Object followTags(Req r, boolean follow) {
        User me = me(r);
        if (me == null) {
            return fail("not logged in");
        }
        int n = 0;
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getKey().startsWith("ids[") && st.tags.containsKey(e.getValue())) {
                if (follow) {
                    me.tags.add(e.getValue());
                } else {
                    me.tags.remove(e.getValue());
                }
                n++;
            }
        }
        return n > 0 ? ok(null) : fail("no such tag");
    }

    private Object addComment(Req r, Story s) {
        User me = me(r);
        if (me == null) {
            return fail("not logged in");
        }
        if (s == null) {
            return fail("no such story");
        }
        if (r.p("content").trim().isEmpty()) {
            return fail("empty comment");
        }
        Comment c = new Comment();
        c.id = st.newId();
        c.story = s.Index;
        c.authorId = me.Id;
        c.content = r.p("content");
        if (me.Id.equals(s.Author)) {
            Set<String> told = new HashSet<>();
            for (Comment other : st.commentsOf(s.Index)) {
                if (told.add(other.authorId)) {
                    st.note(st.users.get(other.authorId), me, 5, 1, c.content, c.id);
                }
            }
        } else {
            st.note(st.users.get(s.Author), me, 1, 1, c.content, c.id);
        }
        st.comments.put(c.id, c);
        return ok(null);
    }

    /** A reply to a comment (replyTo null) or to one of its replies. */
    private Object addReply(Req r, Comment c, Reply replyTo) {
        User me = me(r);
        if (me == null) {
            return fail("not logged in");
        }
        if (c == null || replyTo != null && !replyTo.commentId.equals(c.id)) {
            return fail("no such comment");
        }
        if (r.p("content").trim().isEmpty()) {
            return fail("empty reply");
        }
        Reply reply = new Reply();
        reply.id = st.newId();
        reply.commentId = c.id;
        reply.fromId = me.Id;
        User to = st.users.get(replyTo == null ? c.authorId : replyTo.fromId);
        reply.to = to.Nickname;
        reply.content = r.p("content");
        c.replies.add(reply);
        st.replies.put(reply.id, reply);
        st.note(to, me, 3, replyTo == null ? 2 : 3, reply.content, reply.id);
        return ok(null);
    }

    private Object like(Req r, boolean like) {
        User me = me(r);
        Comment c = st.comments.get(r.g(1));
        if (me == null) {
            return fail("not logged in");
        }
        if (c == null) {
            return fail("no such comment");
        }
        if (like == c.likes.contains(me.Id)) {
            return fail(like ? "already liked" : "not liked");
        }
        if (like) {
            c.likes.add(me.Id);
            st.note(st.users.get(c.authorId), me, 2, 2, c.content, c.id);
        } else {
            c.likes.remove(me.Id);
        }
        return ok(null);
    }

    private Object follow(Req r, boolean follow) {
        User me = me(r);
        User u = st.users.get(r.g(1));
        if (me == null) {
            return fail("not logged in");
        }
        if (u == null || u == me) {
            return fail("no such author");
        }
        if (follow && me.followees.add(u.Id)) {
            u.seenFollowers.remove(me.Id);
            st.note(u, me, 4, 4, "", me.Id);
        } else if (!follow) {
            me.followees.remove(u.Id);
        }
        return ok(null);
    }

    private Object register(String nickname, String password, String umengUid, String avatar) {
        if (nickname.trim().isEmpty() || password.isEmpty() && umengUid == null) {
            return fail("nickname and password required");
        }
        if (st.byNick(nickname) != null) {
            return fail("nickname taken");
        }
        for (User u : st.users.values()) {
            if (umengUid != null && umengUid.equals(u.UmengUID)) {
                return fail("account exists");
            }
        }
        User u = new User();
        u.Id = st.newId();
        u.Nickname = nickname;
        u.Password = password;
        u.UmengUID = umengUid;
        u.AvatarUrl = avatar;
        st.users.put(u.Id, u);
        return ok(st.tokenAndAvatarUrl(u, st.login(u)));
    }

    private Object favorites(Req r, boolean add) {
        User me = me(r);
        Story s = story(r.gi(1));
        if (me == null) {
            return fail("not logged in");
        }
        if (s == null) {
            return fail("no such story");
        }
        if (add) {
            me.favorites.put(s.Index, System.currentTimeMillis());
        } else if (me.favorites.remove(s.Index) == null) {
            return fail("not a favorite");
        }
        return ok(null);
    }

    private Object storyInfo(Story s, User me) throws Exception {
        if (s == null || !Store.published(s) && (me == null || !me.Id.equals(s.Author))) {
            return fail("no such story");
        }
        return ok(new Object[] {st.storyV3(s, me)});
    }

    /** Title, description, tag (alias or name) and the two cover files, from a package form. */
    private void applyInfo(Story s, Req r) {
        if (!r.p("title").isEmpty()) {
            s.Title = r.p("title");
        }
        if (!r.p("description").isEmpty()) {
            s.Summary = r.p("description");
        }
        Tag tag = tagByName(r.p("tag"));
        if (tag != null) {
            s.Tags = new String[] {tag.Name};
        }
        // as LocalStoryCache.importPublishedStory reads them back: horizontal = SmallCoverURL
        if (r.files.containsKey("coverHor")) {
            s.SmallCoverURL = media(r, "coverHor", "cover");
        }
        if (r.files.containsKey("coverVer")) {
            s.CoverURL = media(r, "coverVer", "cover");
        }
        s.InfoVersion++;
    }

    /** Stores an uploaded file as an image and gives its key. */
    private String media(Req r, String part, String kind) {
        String name = r.fileNames.get(part);
        String key = "upload/" + kind + "-" + st.newId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png");
        st.images.put(key, r.files.get(part));
        return key;
    }

    private Object publish(Req r) throws Exception {
        User me = me(r);
        Story s = story(r.i("storyIndex", -1));
        if (me == null) {
            return fail("not logged in");
        }
        if (s == null || !s.Author.equals(me.Id)) {
            return fail("no such story of yours");
        }
        byte[] zip = null;
        for (Map.Entry<String, String> e : r.fileNames.entrySet()) {
            if (zip == null || e.getValue().endsWith(".zip")) {
                zip = r.files.get(e.getKey());
            }
        }
        Chapter c = new Chapter();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip == null ? new byte[0] : zip));
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
            if (name.equals("1.json")) {
                List<Map<String, Object>> list = Store.JSON.readValue(StubServer.readAll(in), new TypeReference<List<Map<String, Object>>>() { });
                for (int i = 0; i < list.size(); i++) {
                    c.Paragraphs.add(Store.paragraph(list.get(i), null, i + 1));
                }
            } else if (!e.isDirectory() && !name.isEmpty()) {
                c.media.put(name, StubServer.readAll(in));
            }
        }
        if (c.Paragraphs.isEmpty()) {
            return fail("the package holds no 1.json paragraphs");
        }
        c.Index = r.i("chapterIndex", s.Chapters.size() + 1);
        c.Title = r.p("chapterTitle");
        c.publishTime = System.currentTimeMillis();
        if (c.Index <= s.Chapters.size()) {
            c.Version = s.Chapters.get(c.Index - 1).Version + 1;
            s.Chapters.set(c.Index - 1, c);
        } else {
            c.Index = s.Chapters.size() + 1;
            s.Chapters.add(c);
        }
        if (s.Status != 1) {
            s.publishTime = c.publishTime;
        }
        s.Status = 1;
        applyInfo(s, r);
        return m("Result", true, "ErrorMsg", "", "Data", m("Version", c.Version, "Status", 1, "Reason", ""));
    }

    void register(StubServer s) {
        // Server A, main API (StoryServiceImpl).
        s.on("POST", "/v1/j/account/logout", r -> {
            String token = new String(r.body, "UTF-8");
            token = token.startsWith("\"") ? Store.JSON.readValue(token, String.class) : token;
            return st.tokens.remove(token) != null ? ok(null) : fail("not logged in");
        });
        s.on("GET", "/v1/j/account/story", r -> {
            User me = me(r);
            if (me == null) {
                return fail("not logged in");
            }
            return ok(v1(st.storiesOf(me), me));
        });
        s.on("POST", "/v1/j/account/story" + S + "/favorite", r -> favorites(r, true));
        s.on("POST", "/v1/j/account/story" + S + "/unfavorite", r -> favorites(r, false));
        s.on("POST", "/v1/j/account/favorite/story/querytime", r -> {
            User me = me(r);
            if (me == null || !me.favorites.containsKey(r.i("storyIndex", -1))) {
                return fail("not a favorite");
            }
            me.favorites.put(r.i("storyIndex", -1), Long.parseLong(r.p("timeStamp")) * 1000);
            return ok(null);
        });
        s.on("GET", "/v2/j/account/favorite/story", r -> {
            User me = me(r);
            if (me == null) {
                return fail("not logged in");
            }
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : me.favorites.entrySet()) {
                Story story = story(e.getKey());
                Map<String, Object> fs = st.story(story, me);
                long ms = 0;
                int n = 0;
                for (Chapter c : story.Chapters) {
                    if (c.publishTime > e.getValue()) {
                        ms += Store.consume(c);
                        n++;
                    }
                }
                fs.put("UpdatedConsumeTime", String.valueOf(ms));
                fs.put("UpdatedChaptersNum", n);
                fs.put("LatestChapterTitle", story.Chapters.isEmpty() ? "" : story.Chapters.get(story.Chapters.size() - 1).Title);
                out.add(0, fs);
            }
            return ok(out);
        });
        s.on("POST", "/v1/j/account/story" + S + "/chapter" + S + "/paragraph" + S + "/barrage", r -> {
            Story story = story(r.gi(1));
            if (me(r) == null) {
                return fail("not logged in");
            }
            if (story == null || r.gi(2) < 1 || r.gi(2) > story.Chapters.size()) {
                return fail("no such chapter");
            }
            if (r.p("content").trim().isEmpty()) {
                return fail("empty barrage");
            }
            Danmu d = new Danmu();
            d.story = story.Index;
            d.chapter = r.gi(2);
            d.paragraph = r.gi(3);
            d.content = r.p("content");
            d.seq = st.barrages(d.story, d.chapter) + 1;
            st.danmu.add(d);
            return ok(null);
        });
        s.on("GET", "/v1/j/story" + S + "/chapter" + S + "/paragraph/barrage", r -> {
            int from = r.i("index", 0);
            List<Object> out = new ArrayList<>();
            for (Danmu d : st.danmu) {
                if (d.story == r.gi(1) && d.chapter == r.gi(2) && d.paragraph >= from && d.paragraph < from + r.i("num", 1)
                        && out.size() < r.i("limit", 100)) {
                    out.add(m("Index", d.paragraph, "Content", d.content, "Sequence", d.seq));
                }
            }
            return ok(out);
        });
        s.on("GET", "/v1/j/account/view/history", r -> {
            User me = me(r);
            if (me == null) {
                return fail("not logged in");
            }
            List<Story> list = new ArrayList<>();
            for (int i : me.history) {
                list.add(story(i));
            }
            return ok(m("Stories", v1(page(list, r), me), "PageSum", pageSum(list, r)));
        });
        s.on("POST", "/v1/j/log/viewhistory", r -> {
            Story story = story(r.i("storyIndex", -1));
            int chapter = r.i("chapterIndex", 0);
            if (story == null || chapter < 1 || chapter > story.Chapters.size()) {
                return fail("no such chapter");
            }
            story.ViewCount++;
            story.Chapters.get(chapter - 1).viewCount++;
            User u = st.byNick(r.p("nickname"));
            if (u != null) {
                u.history.remove(Integer.valueOf(story.Index));
                u.history.add(0, story.Index);
            }
            return ok(null);
        });
        s.on("POST", "/v1/j/log/sharehistory", r -> {
            if (story(r.i("storyIndex", -1)) == null) {
                return fail("no such story");
            }
            st.logs.add("share " + r.params);
            return ok(null);
        });
        s.on("GET", "/v1/j/announcement", r -> ok(st.seed.announcements));
        s.on("GET", "/v1/j/category", r -> ok(st.seed.categories));
        s.on("GET", "/v1/j/category" + ANY, r -> {
            List<Story> list = new ArrayList<>();
            for (Story story : st.publishedStories()) {
                if (story.Category.equals(r.g(1))) {
                    list.add(story);
                }
            }
            sorted(list, r.i("sort", 1));
            return ok(m("Stories", v1(page(list, r), null), "PageSum", pageSum(list, r)));
        });
        s.on("GET", "/v1/j/story", r -> {
            List<Story> list = st.publishedStories();
            return ok(m("Stories", v1(page(list, r), me(r)), "PageSum", pageSum(list, r)));
        });
        s.on("GET", "/v1/j/story" + S, r -> {
            Story story = story(r.gi(1));
            if (story == null) {
                return fail("no such story");
            }
            List<Object> out = new ArrayList<>();
            for (Chapter c : story.Chapters) {
                out.add(st.simpleChapter(story, c));
            }
            return ok(out);
        });
        s.on("POST", "/v3/j/rate", r -> {
            User me = me(r);
            Story story = story(r.i("storyIndex", -1));
            int t = r.i("t", 0);
            if (me == null) {
                return fail("not logged in");
            }
            if (story == null || t < 1 || t > 3) {
                return fail("no such story or rating");
            }
            story.rates.put(me.Id, t);
            return ok(st.rateCount(story, t));
        });
        s.on("GET", "/v3/j/rate/samefeeling", r -> {
            Story story = story(r.i("storyIndex", -1));
            if (story == null) {
                return fail("no such story");
            }
            return ok(story.rates.isEmpty() ? 0 : 100 * st.rateCount(story, r.i("t", 0)) / story.rates.size());
        });
        s.on("POST", "/v3/j/ticket", r -> {
            User me = me(r);
            if (me == null) {
                return fail("not logged in");
            }
            if (story(r.i("storyIndex", -1)) == null) {
                return fail("no such story");
            }
            me.tickets.add(r.i("storyIndex", -1));
            return ok(null);
        });
        s.on("POST", "/v4/j/account", r -> register(r.p("nickname"), r.p("password"), null, ""));
        s.on("GET", "/v4/j/app/search/hot", r -> ok(st.seed.hot));
        s.on("POST", "/v4/j/log/compliation" + ANY + "/viewcount", r -> {
            Compilation c = st.compilations.get(r.g(1));
            if (c == null) {
                return fail("no such compilation");
            }
            c.ViewCount++;
            return ok(null);
        });
        s.on("GET", "/v4.1/j/published/compliations", r -> {
            List<Object> list = new ArrayList<>();
            for (Compilation c : st.compilations.values()) {
                list.add(st.specialEdition(c));
            }
            return ok(m("Compliations", page(list, r), "PageSum", pageSum(list, r)));
        });
        s.on("GET", "/v5/j/compilations" + ANY, r -> {
            Compilation c = st.compilations.get(r.g(1));
            if (c == null) {
                return fail("no such compilation");
            }
            List<Story> list = new ArrayList<>();
            for (int i : c.Stories) {
                if (story(i) != null && Store.published(story(i))) {
                    list.add(story(i));
                }
            }
            return ok(m("Stories", v3(page(list, r), me(r)), "PageSum", pageSum(list, r), "Compliation", st.specialEdition(c)));
        });
        s.on("GET", "/v5.1/j/stories" + S + "/comments", r -> {
            List<Comment> all = st.commentsOf(r.gi(1));
            List<Comment> hot = new ArrayList<>();
            for (Comment c : all) {
                if (!c.likes.isEmpty() && r.i("pageNum", 1) <= 1) {
                    hot.add(c);
                }
            }
            hot.sort((a, b) -> b.likes.size() - a.likes.size());
            User me = me(r);
            int replies = r.i("replyCnt", 3);
            return ok(m("Comments", comments(page(all, r), me, replies), "HotComments",
                    comments(hot.subList(0, Math.min(3, hot.size())), me, replies), "PageSum", pageSum(all, r),
                    "CommentsCount", all.size()));
        });
        s.on("POST", "/v5.1/j/stories" + S + "/comments", r -> addComment(r, story(r.gi(1))));
        s.on("GET", "/v5.2/j/stories" + S + "/comments", r -> {
            List<Comment> all = st.commentsOf(r.gi(1));
            return ok(m("Comments", comments(page(all, r), me(r), r.i("replyCnt", 3)), "PageSum", pageSum(all, r)));
        });
        s.on("GET", "/v5.2/j/stories" + S + "/comments/hot", r -> {
            List<Comment> list = new ArrayList<>();
            for (Comment c : st.commentsOf(r.gi(1))) {
                if (!c.likes.isEmpty() || "true".equals(r.p("appendNew"))) {
                    list.add(c);
                }
            }
            list.sort(Comparator.comparingInt((Comment c) -> -c.likes.size()));
            return ok(m("Comments", comments(page(list, r), me(r), r.i("replyCnt", 3)), "PageSum", pageSum(list, r)));
        });
        s.on("GET", "/v5/j/comments" + ANY, r -> {
            Comment c = st.comments.get(r.g(1));
            return c == null ? fail("no such comment") : ok(st.comment(c, me(r), -1));
        });
        s.on("GET", "/v5/j/replies" + ANY + "/ref/comments", r -> {
            Reply reply = st.replies.get(r.g(1));
            return reply == null ? fail("no such reply") : ok(st.comment(st.comments.get(reply.commentId), null, -1));
        });
        s.on("POST", "/v5/j/comments" + ANY + "/like", r -> like(r, true));
        s.on("POST", "/v5/j/comments" + ANY + "/unlike", r -> like(r, false));
        s.on("POST", "/v5/j/comments" + ANY + "/replies", r -> addReply(r, st.comments.get(r.g(1)), null));
        s.on("POST", "/v5/j/comments" + ANY + "/replies" + ANY + "/replies", r -> {
            Reply to = st.replies.get(r.g(2));
            return to == null ? fail("no such reply") : addReply(r, st.comments.get(r.g(1)), to);
        });
        s.on("GET", "/v5.1/j/tags", r -> {
            List<Object> out = new ArrayList<>();
            for (Tag t : st.tags.values()) {
                out.add(st.tag(t, me(r)));
            }
            return ok(out);
        });
        // Before /v5/j/users/(un)follow/{uid}, which would take "tags" for a user id.
        s.on("POST", "/v5/j/users/follow/tags", r -> followTags(r, true));
        s.on("POST", "/v5/j/users/unfollow/tags", r -> followTags(r, false));
        s.on("POST", "/v5/j/users/follow" + ANY, r -> follow(r, true));
        s.on("POST", "/v5/j/users/unfollow" + ANY, r -> follow(r, false));
        s.on("GET", "/v5/j/users/followees", r -> {
            User me = me(r);
            if (me == null) {
                return fail("not logged in");
            }
            List<Object> list = new ArrayList<>();
            for (String id : me.followees) {
                User u = st.users.get(id);
                list.add(m("User", st.simpleUser(u), "Profile", u.Profile, "FollowerCount", st.followerCount(u),
                        "StoryCount", st.storiesOf(u).size()));
            }
            return ok(m("Followees", page(list, r), "PageSum", pageSum(list, r)));
        });
        s.on("GET", "/v5.1/j/users/followers", r -> {
            User me = me(r);
            if (me == null) {
                return fail("not logged in");
            }
            List<Object> list = new ArrayList<>();
            for (User u : st.users.values()) {
                if (u.followees.contains(me.Id)) {
                    list.add(m("User", st.simpleUser(u), "IsHadReadAll", me.seenFollowers.contains(u.Id),
                            "StoryCount", st.storiesOf(u).size()));
                    me.seenFollowers.add(u.Id);
                }
            }
            return ok(m("Followers", page(list, r), "PageSum", pageSum(list, r)));
        });
        s.on("GET", "/v5.1/j/users/followees/stories", r -> {
            User me = me(r);
            if (me == null) {
                return fail("not logged in");
            }
            List<Object> list = new ArrayList<>();
            for (String id : me.followees) {
                List<Story> stories = st.storiesOf(st.users.get(id));
                if (!stories.isEmpty()) {
                    list.add(m("Author", st.simpleUser(st.users.get(id)),
                            "Stories", v3(stories.subList(0, Math.min(3, stories.size())), me)));
                }
            }
            return ok(m("Followees", page(list, r), "PageSum", pageSum(list, r)));
        });
        s.on("GET", "/v5/j/users/followees/stories/notify", r -> {
            User me = me(r);
            if (me == null) {
                return fail("not logged in");
            }
            int n = 0;
            for (String id : me.followees) {
                for (Story story : st.storiesOf(st.users.get(id))) {
                    n += story.publishTime > me.notifyMark ? 1 : 0;
                }
            }
            me.notifyMark = System.currentTimeMillis();
            return ok(n);
        });
        s.on("GET", "/v5/j/users/home", r -> {
            User me = me(r);
            if (me == null) {
                return fail("not logged in");
            }
            int followers = st.followerCount(me), seen = 0;
            for (String id : me.seenFollowers) {
                seen += st.users.get(id).followees.contains(me.Id) ? 1 : 0;
            }
            return ok(m("Profile", me.Profile, "StoryCount", st.storiesOf(me).size(), "FollowerCount", followers,
                    "FolloweeCount", me.followees.size(), "RateNiceCount", st.niceCount(me), "NewFollowerCount", followers - seen));
        });
        s.on("POST", "/v5/j/users/profile", r -> {
            User me = me(r);
            if (me == null) {
                return fail("not logged in");
            }
            me.Profile = r.p("content");
            return ok(null);
        });
        s.on("GET", "/v5/j/users" + ANY + "/info", r -> {
            User u = st.users.get(r.g(1));
            User me = me(r);
            if (u == null) {
                return fail("no such author");
            }
            return ok(m("StoryCount", st.storiesOf(u).size(), "FollowerCount", st.followerCount(u), "RateNiceCount", st.niceCount(u),
                    "Profile", u.Profile, "IsHadFollowed", me != null && me.followees.contains(u.Id)));
        });
        s.on("GET", "/v5/j/users" + ANY + "/stories/lite", r -> {
            User u = st.users.get(r.g(1));
            User me = me(r);
            if (u == null) {
                return fail("no such author");
            }
            List<Object> list = new ArrayList<>();
            for (Story story : st.storiesOf(u)) {
                list.add(m("Index", story.Index, "Title", story.Title, "Ticket", me != null && me.tickets.contains(story.Index) ? 1 : 0));
            }
            return ok(m("Stories", list, "PageSum", 1));
        });
        s.on("GET", "/v5.2/j/users" + ANY + "/stories", r -> {
            User u = st.byNick(r.g(1));
            User me = me(r);
            if (u == null) {
                return fail("no such author");
            }
            List<Story> list = new ArrayList<>();
            for (Story story : st.stories.values()) {
                if (story.Author.equals(u.Id) && !story.Chapters.isEmpty() && (u == me || Store.published(story))) {
                    list.add(0, story);
                }
            }
            return ok(m("Stories", v3(page(list, r), me), "PageSum", pageSum(list, r)));
        });
        s.on("POST", "/v5/j/account/app/login", r -> {
            User u = st.byNick(r.p("nickname"));
            if (u == null || u.Password.isEmpty() || !u.Password.equals(r.p("password"))) {
                return fail("wrong nickname or password");
            }
            return ok(st.tokenAndAvatarUrl(u, st.login(u)));
        });
        s.on("POST", "/v5/j/account/authentication/author", r -> {
            User me = me(r);
            if (me == null) {
                return fail("not logged in");
            }
            if (r.p("qq").trim().isEmpty()) {
                return fail("qq required");
            }
            me.QQ = r.p("qq");
            me.Role = 2;
            return ok(st.tokenAndAvatarUrl(me, r.p("token")));
        });
        s.on("POST", "/v5/j/oauth/umeng/account", r -> {
            if (r.p("umengUID").isEmpty()) {
                return fail("umengUID required");
            }
            return register(r.p("nickname"), "", r.p("umengUID"), r.p("avatarURL"));
        });
        s.on("POST", "/v5/j/oauth/umeng/account/app/login", r -> {
            for (User u : st.users.values()) {
                if (!r.p("umengUID").isEmpty() && r.p("umengUID").equals(u.UmengUID)) {
                    return ok(st.tokenAndAvatarUrl(u, st.login(u)));
                }
            }
            return fail("no such account");
        });
        s.on("GET", "/v5/j/app/search/leaderboard", r -> search(r, null));
        s.on("GET", "/v5.2/j/stories/search", r -> search(r, null));
        s.on("GET", "/v5.2/j/stories/search/tags", r -> {
            Tag tag = tagByName(r.p("q"));
            return tag == null ? fail("no such tag") : search(r, tag);
        });
        s.on("GET", "/v5.2/j/story" + S + "/info", r -> storyInfo(story(r.gi(1)), me(r)));
        s.on("GET", "/v5.2/j/stories/random/info", r -> {
            List<Story> list = st.publishedStories();
            return list.isEmpty() ? fail("no stories") : storyInfo(list.get(new Random().nextInt(list.size())), me(r));
        });
        s.on("GET", "/v5.2/j/stories" + S + "/chapters" + S + "/status", r -> {
            Story story = story(r.gi(1));
            if (story == null || r.gi(2) < 1 || r.gi(2) > story.Chapters.size()) {
                return fail("no such chapter");
            }
            Chapter c = story.Chapters.get(r.gi(2) - 1);
            return ok(m("Version", c.Version, "Status", story.Status, "Reason", story.Reason));
        });
        s.on("GET", "/v6/j/stories", r -> {
            List<Story> list = st.publishedStories();
            return ok(m("Stories", v3(page(list, r), me(r)), "PageSum", pageSum(list, r)));
        });
        s.on("POST", "/v6/j/stories/placehold", r -> {
            User me = me(r);
            if (me == null) {
                return fail("not logged in");
            }
            Story story = new Story();
            story.Index = st.stories.isEmpty() ? 1 : java.util.Collections.max(st.stories.keySet()) + 1;
            story.Author = me.Id;
            story.Status = 0;
            st.stories.put(story.Index, story);
            return ok(m("StoryIndex", story.Index, "ChapterIndex", 1));
        });
        s.on("GET", "/v6/j/stories" + S + "/can/use/title" + ANY, r -> {
            for (Story story : st.stories.values()) {
                if (story.Index != r.gi(1) && story.Title.equals(r.g(2).trim())) {
                    return fail("title taken");
                }
            }
            return ok(null);
        });

        // Server B, package/upload API (PackageApiImpl, multipart or form bodies).
        s.on("POST", "/v1/j/account/avatar", r -> {
            User me = me(r);
            if (me == null) {
                return fail("not logged in");
            }
            if (!r.files.containsKey("uploadfile")) {
                return fail("no uploadfile");
            }
            me.AvatarUrl = media(r, "uploadfile", "avatar");
            return ok(me.AvatarUrl);
        });
        s.on("POST", "/v6/j/stories" + S + "/package/info", r -> {
            User me = me(r);
            Story story = story(r.gi(1));
            if (me == null || story == null || !story.Author.equals(me.Id)) {
                return fail("no such story of yours");
            }
            applyInfo(story, r);
            return ok(m("InfoVersion", story.InfoVersion));
        });
        s.on("POST", "/v6/j/stories/package/publish", this::publish);

        // Server C, event log (HttpEventApi).
        s.on("POST", "/v5/j/log/event", r -> {
            if (r.body.length == 0) {
                return fail("empty event");
            }
            st.logs.add(r.exchange.getRequestHeaders().getFirst("x-nickname") + " " + new String(r.body, "UTF-8"));
            return ok(null);
        });

        // Announcement feed (AnnouncementApiImpl).
        s.on("GET", "/games.json", r -> ok(st.seed.announcements));

        // LeanCloud notifications (LeanCloudNotificationApi); owner arrives as "nickname" in quotes.
        // Unread: messages with a messageId above the highest one already fetched through statuses.
        s.on("GET", "/1.1/subscribe/statuses", r -> {
            // No LeanCloud app id or key header is checked here, unlike LeanCloud's REST API,
            // which refuses requests that lack them.
            String owner = r.p("owner").replaceAll("^\"|\"$", "");
            int since = r.i("sinceId", 0), max = r.i("maxId", 0);
            List<Object> out = new ArrayList<>();
            int read = st.notesRead.containsKey(owner) ? st.notesRead.get(owner) : 0;
            for (Note n : st.notes.getOrDefault(owner, new ArrayList<Note>())) {
                if (n.messageId > since && (max <= 0 || n.messageId <= max)) {
                    out.add(0, st.leanCloud(n));
                    read = Math.max(read, n.messageId);
                }
            }
            st.notesRead.put(owner, read);
            return m("results", out, "end", since <= 0);
        });
        s.on("GET", "/1.1/subscribe/statuses/count", r -> {
            String owner = r.p("owner").replaceAll("^\"|\"$", "");
            int total = st.notes.getOrDefault(owner, new ArrayList<Note>()).size();
            return m("total", total, "unread", total - (st.notesRead.containsKey(owner) ? st.notesRead.get(owner) : 0));
        });

        // Chapter packages (DownloadService), then stored images by key (any query ignored).
        s.on("GET", "/story" + S + "/chapter" + S + "\\.zip", r -> {
            Story story = story(r.gi(1));
            if (story == null || r.gi(2) < 1 || r.gi(2) > story.Chapters.size()) {
                return null;
            }
            return new Raw("application/zip", Store.zip(story.Chapters.get(r.gi(2) - 1)));
        });
        s.on("GET", "/(.+)", r -> {
            byte[] data = st.images.get(r.g(1));
            String key = r.g(1).toLowerCase();
            return data == null ? null : new Raw(key.endsWith(".gif") ? "image/gif" : key.endsWith(".jpg") || key.endsWith(".jpeg")
                    ? "image/jpeg" : "image/png", data);
        });
    }
}
