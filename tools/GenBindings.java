/*
 * Generates one Java view binding class for each XML layout in a folder, with a typed field for
 * each view that has an android:id and a constructor that finds each view by id. main parses each
 * layout with a namespace-aware DOM parser and has collect gather id and type pairs in document
 * order. It then prints the class source line by line. viewType maps a tag to a class name, and
 * camel turns snake_case names into class and field names.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes a view binding class for each layout, as the Android build's view binding does:
 * args: layout folder, output source folder, binding package, R package.
 */
public class GenBindings {
    private static final String NS = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        File layouts = new File(args[0]);
        // Output goes into the package's folder under the source root: package
        // com.example.databinding writes under root/com/example/databinding.
        File out = new File(args[1], args[2].replace('.', '/'));
        out.mkdirs();
        File[] files = layouts.listFiles((dir, name) -> name.endsWith(".xml"));
        // listFiles gives null when the folder is missing or unreadable, and then nothing is
        // written.
        if (files == null) return;
        for (File f : files) {
            // Drops the four-character .xml suffix, so activity_main.xml gives activity_main and
            // the class ActivityMainBinding.
            String layout = f.getName().substring(0, f.getName().length() - 4);
            String cls = camel(layout, true) + "Binding";
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Needed so that getAttributeNS in collect can find android:id by its namespace URI.
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(f).getDocumentElement();
            // LinkedHashMap keeps fields in document order; a repeated id keeps its first position
            // but takes the type of its last element.
            Map<String, String> fields = new LinkedHashMap<>();
            collect(root, fields, true);
            // A merge root is not a view itself, so the binding holds a plain View, which is the
            // parent the layout was merged into.
            String rootType = root.getTagName().equals("merge") ? "android.view.View" : viewType(root);
            StringBuilder s = new StringBuilder();
            s.append("package ").append(args[2]).append(";\n\n");
            s.append("/** Generated from res/layout/").append(f.getName()).append(". */\n");
            s.append("public final class ").append(cls).append(" {\n");
            s.append("    private final ").append(rootType).append(" rootView;\n");
            List<String> assigns = new ArrayList<>();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                String name = camel(e.getKey(), false);
                s.append("    public final ").append(e.getValue()).append(' ').append(name).append(";\n");
                // An include with an id is typed as the included layout's binding and is bound
                // from the included root view, found by that id.
                if (e.getValue().endsWith("Binding")) {
                    assigns.add("this." + name + " = " + e.getValue() + ".bind(rootView.findViewById(" + args[3] + ".R.id." + e.getKey() + "));");
                } else {
                    assigns.add("this." + name + " = rootView.findViewById(" + args[3] + ".R.id." + e.getKey() + ");");
                }
            }
            s.append("\n    private ").append(cls).append("(").append(rootType).append(" rootView) {\n");
            s.append("        this.rootView = rootView;\n");
            for (String a : assigns) s.append("        ").append(a).append('\n');
            s.append("    }\n\n");
            s.append("    public ").append(rootType).append(" getRoot() { return rootView; }\n\n");
            s.append("    public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater) {\n");
            s.append("        return inflate(inflater, null, false);\n    }\n\n");
            s.append("    public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {\n");
            // With a merge root the views must go straight into the parent, so this inflate always
            // attaches and binds the parent; attachToParent is not read here.
            if (root.getTagName().equals("merge")) {
                s.append("        inflater.inflate(").append(args[3]).append(".R.layout.").append(layout).append(", parent, true);\n");
                s.append("        return bind(parent);\n    }\n\n");
                s.append("    public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {\n");
                s.append("        return inflate(inflater, parent, true);\n    }\n\n");
            } else {
                // Otherwise the layout is inflated detached and added to the parent only when the
                // caller asks.
                s.append("        android.view.View root = inflater.inflate(").append(args[3]).append(".R.layout.").append(layout).append(", parent, false);\n");
                s.append("        if (attachToParent) parent.addView(root);\n");
                s.append("        return bind(root);\n    }\n\n");
            }
            s.append("    public static ").append(cls).append(" bind(android.view.View view) {\n");
            s.append("        return new ").append(cls).append("((").append(rootType).append(") view);\n    }\n}\n");
            Files.writeString(new File(out, cls + ".java").toPath(), s.toString());
        }
    }

    private static void collect(Element e, Map<String, String> fields, boolean isRoot) {
        String id = e.getAttributeNS(NS, "id");
        // Ids look like @+id/title or @id/title, and the part after id/ is kept, here title; a
        // missing attribute gives an empty string and no field.
        if (id.contains("id/")) {
            String name = id.substring(id.indexOf("id/") + 3);
            if (e.getTagName().equals("include")) {
                String layout = e.getAttribute("layout");
                // layout="@layout/item_row" gives the type ItemRowBinding.
                fields.put(name, camel(layout.substring(layout.indexOf('/') + 1), true) + "Binding");
            } else if (!e.getTagName().equals("fragment")) {
                fields.put(name, viewType(e));
            }
        }
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Recurses only into element children, skipping text and comment nodes, so nested
            // views get fields too.
            if (children.item(i) instanceof Element) collect((Element) children.item(i), fields, false);
        }
    }

    private static String viewType(Element e) {
        String tag = e.getTagName();
        // A dotted tag is already a full class name, such as a custom or library view.
        if (tag.contains(".")) return tag;
        switch (tag) {
            case "View": case "ViewStub": case "SurfaceView": case "TextureView": return "android.view." + tag;
            case "WebView": return "android.webkit.WebView";
            // A lowercase view tag names its class in the class attribute and falls back to View
            // when that attribute is absent.
            case "view": return e.getAttribute("class").isEmpty() ? "android.view.View" : e.getAttribute("class");
            default: return "android.widget." + tag;
        }
    }

    /**
     * Drops each underscore and uppercases the character after it: item_row gives ItemRow when
     * upper is true and itemRow when it is false; other characters keep their case.
     */
    private static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        boolean up = upper;
        for (char c : s.toCharArray()) {
            if (c == '_') { up = true; continue; }
            b.append(up ? Character.toUpperCase(c) : c);
            up = false;
        }
        return b.toString();
    }
}
