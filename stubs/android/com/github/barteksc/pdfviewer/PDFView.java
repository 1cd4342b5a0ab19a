// Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer), whose pdfium renderer is native code the JVM host cannot load.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a PDF from the app's assets as plain text, one block per page: the pages are the page
 * objects in file order, and each shows the text strings of its uncompressed content stream, one
 * line per string. Enough for simple documents such as the app's own manual.
 */
public class PDFView extends ScrollView {

    private static final Pattern OBJECT = Pattern.compile("(\\d+) 0 obj(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");
    private static final Pattern CONTENTS = Pattern.compile("/Contents\\s+(\\d+) 0 R");
    private static final Pattern STREAM = Pattern.compile("stream\\r?\\n(.*?)endstream", Pattern.DOTALL);

    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        /**
         * Reads the asset and shows its pages. As with the real view, a file that cannot be read
         * is reported in the log, not thrown, and the view stays empty.
         */
        public void load() {
            pages.removeAllViews();
            List<String> texts;
            try (InputStream in = getContext().getAssets().open(assetName)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                texts = readPages(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                Log.e("PDFView", "cannot load " + assetName, e);
                return;
            }
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            for (String text : texts) {
                TextView page = new TextView(getContext());
                page.setPadding(padding, padding, padding, padding);
                page.setText(text);
                pages.addView(page);
            }
        }
    }

    /** The text of each page; the PDF is given one char per byte. */
    private static List<String> readPages(String pdf) {
        List<String> objects = new ArrayList<>();
        List<String> numbers = new ArrayList<>();
        Matcher object = OBJECT.matcher(pdf);
        while (object.find()) {
            numbers.add(object.group(1));
            objects.add(object.group(2));
        }
        List<String> texts = new ArrayList<>();
        for (String body : objects) {
            Matcher contents = CONTENTS.matcher(body);
            if (PAGE.matcher(body).find() && contents.find()) {
                int index = numbers.indexOf(contents.group(1));
                Matcher stream = index < 0 ? null : STREAM.matcher(objects.get(index));
                texts.add(stream != null && stream.find() ? readText(stream.group(1)) : "");
            }
        }
        return texts;
    }

    /** The literal strings "(...)" of a content stream, one per line, decoded as WinAnsi. */
    private static String readText(String content) {
        Charset winAnsi = Charset.forName("windows-1252");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            if (content.charAt(i) != '(') continue;
            ByteArrayOutputStream literal = new ByteArrayOutputStream();
            int depth = 1;
            for (i++; i < content.length(); i++) {
                char c = content.charAt(i);
                if (c == '\\' && i + 1 < content.length()) {
                    char e = content.charAt(++i);
                    if (e >= '0' && e <= '7') {
                        int end = i;
                        while (end < content.length() && end < i + 3 && content.charAt(end) >= '0' && content.charAt(end) <= '7') end++;
                        literal.write(Integer.parseInt(content.substring(i, end), 8));
                        i = end - 1;
                    } else {
                        literal.write(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
                    }
                    continue;
                }
                if (c == '(') depth++;
                if (c == ')' && --depth == 0) break;
                literal.write(c);
            }
            if (text.length() > 0) text.append('\n');
            text.append(new String(literal.toByteArray(), winAnsi));
        }
        return text.toString();
    }
}
