/*
 * Part of the stand-in for the host platform: reads the declared entities. One file per entity,
 * "metadata/<entity>.entity" on the class path (the library's own with the main resources, other
 * apps' with the stand-in); every file of that name on the class path adds its fields, so an
 * extension brings its own file (an entry named again takes the fields under it). Lines: "@table
 * NAME", "@route KEY", "@app ID", "@bill", "@inherit IDS" for the entity; then one line per field
 * "name kind [target|maxlen]", with kinds text, amount, decimal, currency, basedata, mulbasedata,
 * entry, subentry, date, bool, int, long, and itemclass [TYPEFIELD] (a reference whose entity
 * another field names: it keeps the entity of the object it is set to); fields of an entry are
 * indented by two spaces under it. "#" starts a comment. An undeclared entity is an empty type
 * with only "id".
 * The link set of a bill: "@tracker TABLE" names its tracker table, and each "@lk TABLE [PARENT]"
 * a link table with the entity or entry it belongs to (the entity itself when none is named).
 * "@side TABLE field:column ..." names header fields that saving also writes to a table of their
 * own, one row per record keyed by fid.
 */
package kd.bos.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;

public final class EntityFiles {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, String> TRACKERS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> LINKS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Map<String, String>>> SIDES = new ConcurrentHashMap<>();

    private EntityFiles() {
    }

    public static MainEntityType get(String entity) {
        return TYPES.computeIfAbsent(entity.toLowerCase(), e -> read(e, null));
    }

    /**
     * The entity's type limited to the selected fields, given as full paths ("billno", "org",
     * "entry.e_amount"); a selected entry keeps all its fields.
     */
    public static MainEntityType get(String entity, Set<String> selected) {
        String key = entity.toLowerCase() + "|" + new TreeSet<>(selected);
        return TYPES.computeIfAbsent(key, k -> read(entity.toLowerCase(), selected));
    }

    private static boolean included(String path, Set<String> selected) {
        if (selected == null) {
            return true;
        }
        for (String s : selected) {
            if (s.equals(path) || s.startsWith(path + ".") || path.startsWith(s + ".")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDeclared(String entity) {
        return entity != null && EntityFiles.class.getClassLoader().getResource("metadata/" + entity.toLowerCase() + ".entity") != null;
    }


    /** The tracker table named by "@tracker" for an entity, or null. */
    public static String trackerOf(String entity) {
        get(entity);
        return TRACKERS.get(entity.toLowerCase());
    }

    /** The link tables named by "@lk" for an entity, in order: table -> entity or entry it belongs to. */
    public static Map<String, String> linksOf(String entity) {
        get(entity);
        return LINKS.getOrDefault(entity.toLowerCase(), new LinkedHashMap<>());
    }

    /** The side tables named by "@side" for an entity: table -> field -> column. */
    public static Map<String, Map<String, String>> sidesOf(String entity) {
        get(entity);
        return SIDES.getOrDefault(entity.toLowerCase(), new LinkedHashMap<>());
    }

    private static MainEntityType read(String entity, Set<String> selected) {
        List<String> lines = new ArrayList<>();
        try {
            Enumeration<URL> files = EntityFiles.class.getClassLoader().getResources("metadata/" + entity + ".entity");
            while (files.hasMoreElements()) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        int hash = line.indexOf('#');
                        String text = hash >= 0 ? line.substring(0, hash) : line;
                        if (!text.trim().isEmpty()) {
                            lines.add(text);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean bill = lines.stream().anyMatch(l -> l.trim().equals("@bill"));
        MainEntityType type = bill ? new BillEntityType(entity) : new MainEntityType(entity);
        List<DynamicObjectType> stack = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        stack.add(type);
        paths.add("");
        for (String line : lines) {
            int depth = (line.length() - line.replaceAll("^ +", "").length()) / 2;
            String[] words = line.trim().split("\\s+");
            if (words[0].startsWith("@")) {
                readDirective(type, words);
                continue;
            }
            while (stack.size() > depth + 1) {
                stack.remove(stack.size() - 1);
                paths.remove(paths.size() - 1);
            }
            DynamicObjectType owner = stack.get(stack.size() - 1);
            String path = paths.get(paths.size() - 1) + words[0].toLowerCase();
            if (owner == null || !included(path, selected)) {
                if ("entry".equals(words[1]) || "subentry".equals(words[1])) {
                    stack.add(null);
                    paths.add(path + ".");
                }
                continue;
            }
            String arg = words.length > 2 ? words[2] : null;
            DynamicProperty property;
            switch (words[1]) {
                case "entry":
                case "subentry":
                    DynamicProperty declared = owner.getProperty(words[0]);
                    if (declared instanceof EntryProp) {
                        stack.add(((EntryProp) declared).getDynamicCollectionItemPropertyType());
                        paths.add(path + ".");
                        continue;
                    }
                    EntityType rows = "entry".equals(words[1]) ? new EntryType(words[0]) : new SubEntryType(words[0]);
                    property = new EntryProp(words[0], rows);
                    stack.add(rows);
                    paths.add(path + ".");
                    break;
                case "mulbasedata":
                    DynamicObjectType items = new DynamicObjectType(words[0]);
                    items.registerProperty(new BasedataProp("fbasedataid", arg));
                    property = new MulBasedataProp(words[0], items, arg);
                    break;
                case "basedata":
                    property = new BasedataProp(words[0], arg);
                    break;
                case "currency":
                    property = new CurrencyProp(words[0]);
                    break;
                case "amount":
                    property = new AmountProp(words[0]);
                    break;
                case "text":
                    property = new TextProp(words[0], arg == null ? 255 : Integer.parseInt(arg));
                    break;
                default:
                    property = new DynamicProperty(words[0], words[1]);
            }
            owner.registerProperty(property);
        }
        return type;
    }

    private static void readDirective(MainEntityType type, String[] words) {
        String value = words.length > 1 ? words[1] : null;
        switch (words[0]) {
            case "@table":
                type.setAlias(value);
                break;
            case "@route":
                type.setDBRouteKey(value);
                break;
            case "@app":
                type.setAppId(value);
                break;
            case "@inherit":
                type.setInheritPath(value);
                break;
            case "@tracker":
                TRACKERS.put(type.getName().toLowerCase(), value);
                break;
            case "@lk":
                LINKS.computeIfAbsent(type.getName().toLowerCase(), k -> new LinkedHashMap<>())
                        .put(value, words.length > 2 ? words[2] : type.getName());
                break;
            case "@side":
                Map<String, String> columns = new LinkedHashMap<>();
                for (int i = 2; i < words.length; i++) {
                    String[] pair = words[i].split(":");
                    columns.put(pair[0].toLowerCase(), pair[1]);
                }
                SIDES.computeIfAbsent(type.getName().toLowerCase(), k -> new LinkedHashMap<>()).put(value, columns);
                break;
            default:
                break;
        }
    }
}
