package gui;

import commons.FontSettings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * A navigation pane that shows a list of "navigation entries" extracted
 * from a {@link KavanaTextPane}. Selecting an entry scrolls the editor to that position.
 *
 * <p>The pane is fully data-driven: behavior is defined by a {@link NavigationSource},
 * which is responsible for extracting the entries from the document. New behavior can
 * be added by implementing the interface and registering it via {@link #addSource}.
 *
 * <p>The pane can also host non-list views alongside the list. These are added via
 * {@link #addCustomComponentSource} and appear in the same dropdown selector.
 *
 * <p>Built-in sources:
 * <ul>
 *   <li>{@link #HEADINGS_SOURCE} - list of numbered headings in the document</li>
 *   <li>{@link #FIGURES_SOURCE} - list of figure captions in the document</li>
 *   <li>{@link #TABLES_SOURCE} - list of table captions in the document</li>
 *   <li>{@link #BROKEN_SOURCE} - list of cross-references whose targets are gone</li>
 * </ul>
 *
 * <p>The pane refreshes itself whenever the editor's text or its broken
 * cross-references change; {@link #refresh()} rebuilds the currently active source's entries.
 */
public class KavanaNavigationPane extends JPanel {
    private static final long serialVersionUID = 1L;

    private static KavanaNavigationPane instance;

    /**
     * Created once on first call, bound to the editor returned by KavanaTextPane.getInstance();
     * the lock keeps two threads from creating two panes.
     */
    public static synchronized KavanaNavigationPane getInstance() {
        if (instance == null)
            instance = new KavanaNavigationPane(KavanaTextPane.getInstance());
        return instance;
    }

    /**
     * One entry shown in the list. Selecting it scrolls the editor to position
     * startOffset. A broken entry belongs to {@link #BROKEN_SOURCE} and
     * carries the id of the dead cross-reference target, which its context menu's
     * relink/unlink actions operate on.
     */
    public static final class Entry {
        public final String label;
        public final int level; // 1 for headers, higher for sub-headers, 0 for captions and broken references
        public final int startOffset;
        public final long paragraphId; // id of the paragraph containing the entry, used to build cross-reference links
        public final boolean broken;
        public final long deadTargetId; // target id of a broken entry, -1 otherwise

        public Entry(String label, int level, int startOffset) {
            this(label, level, startOffset, -1);
        }

        public Entry(String label, int level, int startOffset, long paragraphId) {
            this(label, level, startOffset, paragraphId, false, -1);
        }

        public Entry(String label, int level, int startOffset, long paragraphId, boolean broken, long deadTargetId) {
            this.label = label;
            this.level = level;
            this.startOffset = startOffset;
            this.paragraphId = paragraphId;
            this.broken = broken;
            this.deadTargetId = deadTargetId;
        }

        public boolean isLinkable() {
            // Entries built without a paragraph id carry -1 and cannot produce a cross-reference
            // link.
            return this.paragraphId >= 0;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Strategy that decides which entries the navigation pane shows.
     */
    public interface NavigationSource {
        String getName();

        List<Entry> buildEntries(KavanaTextPane editor);
    }

    public static final NavigationSource HEADINGS_SOURCE = new NavigationSource() {
        @Override
        public String getName() {
            return "ಅನುಕ್ರಮಗಳು";
        }

        @Override
        public List<Entry> buildEntries(KavanaTextPane editor) {
            List<Entry> entries = new ArrayList<>();
            // Indices 1 to 5 hold the running number for each heading level; index 0 is never
            // used, since levels of 0 or less are skipped below.
            int[] counters = new int[6];
            int count = editor.getParagraphCount();
            int runningOffset = 0;
            for (int i = 0; i < count; i++) {
                // Same offset walk as in the headings source: each paragraph starts one past the
                // previous one's end.
                KavanaTextPane.ParagraphInfo info = editor.getParagraphInfoByIndex(i, runningOffset);
                // Each lookup is given the offset one past the previous paragraph's end, so the
                // offsets have to be walked in index order; skipping an index would leave the next
                // start offset wrong.
                runningOffset = info.endOffset + 1;
                int level = info.headingLevel;
                if (level <= 0)
                    continue;
                // Worked numbers: headings at levels 1, 2, 2, 1, 2 give counters {1}, {1,1},
                // {1,2}, {2,0} and {2,1}, because every deeper level is reset whenever a shallower
                // heading appears.
                counters[level]++;
                // go through previous headings and if they are zero, set them to 1 to avoid gaps in numbering
                for (int l = 1; l < level; l++) {
                    if (counters[l] == 0)
                        counters[l] = 1;
                }
                for (int l = level + 1; l <= 5; l++)
                    counters[l] = 0;
                String number = editor.formatHeadingNumber(counters, level);
                String text = info.text.trim();
                if (text.isEmpty())
                    text = "(ಶೀರ್ಷಿಕೆರಹಿತ)";
                entries.add(new Entry(number + "  " + text, level, info.startOffset, info.paragraphId));
            }
            return entries;
        }
    };

    private static List<Entry> buildCaptionEntries(KavanaTextPane editor,
                                                  KavanaTextPane.Paragraph.CaptionKind kind,
                                                  String labelWord) {
        List<Entry> entries = new ArrayList<>();
        int count = editor.getParagraphCount();
        int runningOffset = 0;
        // Captions are numbered per kind, from 1 and in document order, so figures and tables
        // count independently and every entry is renumbered on each rebuild.
        int n = 0;
        for (int i = 0; i < count; i++) {
            // Same offset walk as in the headings source: each paragraph starts one past the
            // previous one's end.
            KavanaTextPane.ParagraphInfo info = editor.getParagraphInfoByIndex(i, runningOffset);
            runningOffset = info.endOffset + 1;
            if (info.captionKind != kind)
                continue;
            n++;
            String text = info.text.trim();
            // For example, the third matching caption with text "Map" becomes the label word, the
            // formatted 3 and ": Map"; an empty caption drops the colon part.
            String label = labelWord + " " + editor.formatCaptionNumber(n)
                + (text.isEmpty() ? "" : ": " + text);
            entries.add(new Entry(label, 0, info.startOffset, info.paragraphId));
        }
        return entries;
    }

    public static final NavigationSource FIGURES_SOURCE = new NavigationSource() {
        @Override
        public String getName() {
            return "ಚಿತ್ರಗಳು";
        }

        @Override
        public List<Entry> buildEntries(KavanaTextPane editor) {
            return buildCaptionEntries(editor,
                KavanaTextPane.Paragraph.CaptionKind.FIGURE, editor.getLabels().captionFigure());
        }
    };

    public static final NavigationSource TABLES_SOURCE = new NavigationSource() {
        @Override
        public String getName() {
            return "ಕೋಷ್ಟಕಗಳು";
        }

        @Override
        public List<Entry> buildEntries(KavanaTextPane editor) {
            return buildCaptionEntries(editor,
                KavanaTextPane.Paragraph.CaptionKind.TABLE, editor.getLabels().captionTable());
        }
    };

    /**
     * Lists the cross-references whose targets no longer exist. Selecting an entry
     * scrolls to the reference's own position.
     */
    public static final NavigationSource BROKEN_SOURCE = new NavigationSource() {
        @Override
        public String getName() {
            return "ಸಂಪರ್ಕರಹಿತ ಉಲ್ಲೇಖಗಳು";
        }

        @Override
        public List<Entry> buildEntries(KavanaTextPane editor) {
            List<Entry> entries = new ArrayList<>();
            for (KavanaTextPane.BrokenReference b : editor.getBrokenCrossReferences()) {
                // Show the context only when it differs from the reference text
                String label = b.context.equals(b.text) ? b.text : b.text + "   -   " + b.context;
                // A paragraph id of -1 makes the entry non-linkable, and broken=true shows
                // relink/unlink instead of copy-link in the context menu.
                entries.add(new Entry(label, 0, b.startOffset, -1, true, b.targetId));
            }
            return entries;
        }
    };

    private final KavanaTextPane editor;
    private final DefaultListModel<Entry> model = new DefaultListModel<>();
    private final JList<Entry> list = new JList<>(model);
    private final JComboBox<String> sourceSelector = new JComboBox<>();

    private final Map<String, NavigationSource> sources = new LinkedHashMap<>();

    /**
     * Custom components use their display name as their card key, so a custom name equal to this
     * string would share the list's card key.
     */
    private static final String LIST_CARD = "__navigationPaneList__";
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel contentPanel = new JPanel(cardLayout);
    /** Components added via addCustomComponentSource, keyed by card name (= display name). */
    private final Map<String, JComponent> customComponents = new LinkedHashMap<>();
    /** The most recently active non-broken source - the broken list vanishes once the
     *  last broken reference is gone, and we fall back to this source. */
    private NavigationSource lastRegularSource = HEADINGS_SOURCE;
    private NavigationSource activeSource;
    private String activeName;
    private boolean updatingSelector = false;
    private boolean updatingSelection = false;

    public KavanaNavigationPane(KavanaTextPane editor) {
        this(editor, HEADINGS_SOURCE);
    }

    public KavanaNavigationPane(KavanaTextPane editor, NavigationSource initialSource) {
        super(new BorderLayout());
        this.editor = editor;
        // Height 0 leaves the height to the parent layout; only the 220 px width is a real
        // preference.
        setPreferredSize(new Dimension(220, 0));

        JPanel header = new JPanel(new BorderLayout());
        JLabel title = new JLabel("ಅನುಕ್ರಮ", SwingConstants.CENTER);
        title.setFont(FontSettings.defaultFont);
        title.setBorder(BorderFactory.createEmptyBorder(6, 0, 4, 0));
        header.add(title, BorderLayout.NORTH);
        sourceSelector.setVisible(false); // shown once there is more than one source to choose from
        sourceSelector.setFont(FontSettings.defaultFont);
        sourceSelector.setRenderer(new SourceNameRenderer());
        sourceSelector.setBackground(Color.WHITE);
        // A zero minimum width keeps long source names from forcing the pane wider.
        sourceSelector.setMinimumSize(new Dimension(0, sourceSelector.getPreferredSize().height));
        sourceSelector.addActionListener(e -> {
            // Rebuilding the items and selectInDropdown both fire action events; this guard keeps
            // those programmatic changes from switching the source again.
            if (updatingSelector)
                return;
            String name = (String) sourceSelector.getSelectedItem();
            if (name != null)
                setActiveSourceByName(name);
        });
        header.add(sourceSelector, BorderLayout.SOUTH);
        add(header, BorderLayout.NORTH);

        list.setCellRenderer(new EntryRenderer());
        list.addListSelectionListener(e -> {
            // refresh() and the context menu change the selection themselves; the flag keeps those
            // changes from scrolling the editor or taking its focus.
            if (e.getValueIsAdjusting() || updatingSelection)
                return;
            Entry selected = list.getSelectedValue();
            if (selected != null) {
                editor.scrollToTop(selected.startOffset);
                editor.requestFocusInWindow();
            }
        });
        installCopyLinkMenu();
        contentPanel.add(new JScrollPane(list), LIST_CARD);
        add(contentPanel, BorderLayout.CENTER);

        addSource(HEADINGS_SOURCE);
        addSource(FIGURES_SOURCE);
        addSource(TABLES_SOURCE);
        addSource(BROKEN_SOURCE);
        // Sources are keyed by name, so re-adding a built-in source replaces the map value but
        // keeps its dropdown position; a new source is appended last.
        addSource(initialSource);
        setActiveSource(initialSource);

        // Any text change rebuilds the active list, so entries and their offsets always follow the
        // current document.
        editor.addTextChangeListener(text -> refresh());
        editor.addBrokenReferencesListener(this::brokenReferencesChanged);
    }

    private void installCopyLinkMenu() {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem copyLinkItem = new JMenuItem("ಉಲ್ಲೇಖ ನಕಲು");
        menu.add(copyLinkItem);
        JMenuItem relinkItem = new JMenuItem(this.editor.getLabels().relinkReference());
        JMenuItem unlinkItem = new JMenuItem(this.editor.getLabels().unlinkReference());
        relinkItem.setFont(FontSettings.defaultFont);
        unlinkItem.setFont(FontSettings.defaultFont);
        menu.add(relinkItem);
        menu.add(unlinkItem);
        relinkItem.addActionListener(e -> {
            Entry selected = this.list.getSelectedValue();
            if (selected != null && selected.broken)
                this.editor.showRelinkDialog(selected.deadTargetId);
        });
        unlinkItem.addActionListener(e -> {
            Entry selected = this.list.getSelectedValue();
            if (selected != null && selected.broken)
                this.editor.unlinkBrokenCrossReferences(selected.deadTargetId);
        });
        copyLinkItem.addActionListener(e -> {
            Entry selected = this.list.getSelectedValue();
            if (selected != null && selected.isLinkable())
                this.editor.copyCrossReferenceLinkToClipboard(selected.paragraphId);
        });
        this.list.addMouseListener(new java.awt.event.MouseAdapter() {
            private void maybeShow(java.awt.event.MouseEvent e) {
                if (!e.isPopupTrigger())
                    return;
                int row = KavanaNavigationPane.this.list.locationToIndex(e.getPoint());
                if (row < 0)
                    return;
                // A right-click selects the row under the pointer so the menu actions read it,
                // without scrolling the editor there.
                KavanaNavigationPane.this.updatingSelection = true;
                try {
                    KavanaNavigationPane.this.list.setSelectedIndex(row);
                } finally {
                    KavanaNavigationPane.this.updatingSelection = false;
                }
                // Copy-link is hidden for broken entries and disabled for entries without a
                // paragraph id; relink and unlink show only for broken ones.
                Entry entry = KavanaNavigationPane.this.model.get(row);
                copyLinkItem.setVisible(!entry.broken);
                copyLinkItem.setEnabled(entry.isLinkable());
                // Labels are read again each time the menu opens, so the items follow the editor's
                // current labels.
                relinkItem.setText(KavanaNavigationPane.this.editor.getLabels().relinkReference());
                unlinkItem.setText(KavanaNavigationPane.this.editor.getLabels().unlinkReference());
                relinkItem.setVisible(entry.broken);
                unlinkItem.setVisible(entry.broken);
                menu.show(KavanaNavigationPane.this.list, e.getX(), e.getY());
            }

            // The popup trigger comes on press on some platforms and on release on others, so both
            // are checked.
            @Override public void mousePressed(java.awt.event.MouseEvent e) { maybeShow(e); }
            @Override public void mouseReleased(java.awt.event.MouseEvent e) { maybeShow(e); }
        });
    }

    public void addSource(NavigationSource source) {
        // A source with a name already registered replaces the earlier one.
        sources.put(source.getName(), source);
        refreshSourceSelectorItems();
    }

    /**
     * Registers a non-list view that appears in the source dropdown alongside the
     * built-in list sources. The component is added to the card layout under
     * {@code name} and becomes the visible card when selected. A component already
     * registered under the same name is replaced.
     *
     * @param name      display name, also used as the dropdown entry and card key
     * @param component the component to show when this entry is selected
     */
    public void addCustomComponentSource(String name, JComponent component) {
        // Invalid arguments are ignored without any signal.
        if (name == null || name.isEmpty() || component == null)
            return;
        // The old component under this name is taken out of the card panel before the new one is
        // added under the same key.
        JComponent existing = this.customComponents.put(name, component);
        if (existing != null)
            this.contentPanel.remove(existing);
        this.contentPanel.add(component, name);
        refreshSourceSelectorItems();
        this.contentPanel.revalidate();
        this.contentPanel.repaint();
    }

    public void setActiveSource(NavigationSource source) {
        // An unregistered source is added first so it shows in the dropdown.
        if (!sources.containsKey(source.getName()))
            addSource(source);
        activeSource = source;
        activeName = source.getName();
        // The broken list is never remembered as the fallback, since it vanishes once no broken
        // references are left.
        if (source != BROKEN_SOURCE)
            lastRegularSource = source;
        // Switches back to the list card in case a custom component was showing.
        cardLayout.show(contentPanel, LIST_CARD);
        selectInDropdown(source.getName());
        refresh();
        contentPanel.revalidate();
        contentPanel.repaint();
    }

    /**
     * Activates the registered list source or custom component with the given
     * display name. Unknown names are ignored.
     */
    public void setActiveSourceByName(String name) {
        if (name == null)
            return;
        NavigationSource matchingSource = sources.get(name);
        if (matchingSource != null) {
            setActiveSource(matchingSource);
            return;
        }
        // Custom component source
        if (customComponents.containsKey(name)) {
            // With no active list source, refresh() does nothing and getCurrentEntriesAsToc()
            // returns an empty list.
            activeSource = null;
            activeName = name;
            cardLayout.show(contentPanel, name);
            selectInDropdown(name);
            contentPanel.revalidate();
            contentPanel.repaint();
        }
    }

    private void refreshSourceSelectorItems() {
        updatingSelector = true;
        try {
            sourceSelector.removeAllItems();
            for (String name : sources.keySet()) {
                // The broken source only exists while broken references do: hide its entry otherwise
                if (name.equals(BROKEN_SOURCE.getName()) && !editor.hasBrokenCrossReferences())
                    continue;
                sourceSelector.addItem(name);
            }
            for (String name : customComponents.keySet())
                sourceSelector.addItem(name);
            // removeAllItems clears the selection, so the active entry is selected again here.
            if (activeName != null)
                sourceSelector.setSelectedItem(activeName);
        } finally {
            updatingSelector = false;
        }
        sourceSelector.setMinimumSize(new Dimension(0, sourceSelector.getPreferredSize().height));
        // The selector shows only when there are at least two choices.
        sourceSelector.setVisible(sourceSelector.getItemCount() > 1);
    }

    /**
     * Called by the text pane whenever the document's broken cross-references change.
     * The broken list is offered while broken references exist, and vanishes
     * (falling back to the last regular source) once the last one is fixed.
     */
    private void brokenReferencesChanged() {
        // The fallback runs before the items are rebuilt, so the hidden broken entry is never left
        // as the active source.
        if (activeSource == BROKEN_SOURCE && !editor.hasBrokenCrossReferences())
            setActiveSource(lastRegularSource); // falls back to the last regular source
        refreshSourceSelectorItems();
        // The text listener does not cover changes to broken references alone, so the broken list
        // is rebuilt here.
        if (activeSource == BROKEN_SOURCE)
            refresh();
    }

    private void selectInDropdown(String name) {
        updatingSelector = true;
        try {
            sourceSelector.setSelectedItem(name);
        } finally {
            updatingSelector = false;
        }
    }

    public NavigationSource getActiveSource() {
        return activeSource;
    }

    public String getActiveSourceName() {
        return activeName;
    }

    /**
     * Returns {@code true} if the active source has no entries in the current document,
     * i.e. the list view shown by {@link #list} is empty.
     */
    public boolean isEmpty() {
        return this.model.isEmpty();
    }

    /**
     * Returns the number of entries shown in the list view.
     */
    public int getEntryCount() {
        return this.model.getSize();
    }

    /**
     * Listener notified whenever the empty/non-empty state of the navigation list changes.
     * Fired by {@link #refresh()} after the model is rebuilt, only when the state actually
     * differs from the one observed in the previous refresh.
     */
    public interface EmptyStateListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    private final List<EmptyStateListener> emptyStateListeners = new ArrayList<>();
    /**
     * Starting as empty means the first refresh notifies listeners only if it finds entries.
     */
    private boolean lastKnownEmpty = true;

    public void addEmptyStateListener(EmptyStateListener l) {
        this.emptyStateListeners.add(l);
    }

    public void removeEmptyStateListener(EmptyStateListener l) {
        this.emptyStateListeners.remove(l);
    }

    /**
     * Returns whether the given source would have any entries in the current document.
     */
    public boolean isSourceEmpty(NavigationSource source) {
        // Builds the full entry list only to test whether it is empty; it costs a complete pass
        // over the document.
        return source.buildEntries(editor).isEmpty();
    }

    /**
     * Returns the active source's entries as TOC entries; empty when no list source
     * is active.
     */
    public List<KavanaTextPane.TocEntry> getCurrentEntriesAsToc() {
        List<KavanaTextPane.TocEntry> result = new ArrayList<>();
        if (this.activeSource == null)
            return result;
        for (Entry e : this.activeSource.buildEntries(this.editor))
            result.add(new KavanaTextPane.TocEntry(e.label, e.level, e.startOffset));
        return result;
    }

    /**
     * Returns the full table of contents combined into a single list: the headings,
     * a divider-labeled "Table of Figures" section for the figures source (levels
     * shifted accordingly) when there are figures, followed by a divider-labeled
     * "Table of Tables" section for the tables source, when there are tables.
     * Sections with no entries are omitted.
     */
    public List<KavanaTextPane.TocEntry> getAllEntriesAsToc() {
        List<KavanaTextPane.TocEntry> result = new ArrayList<>();
        for (Entry e : HEADINGS_SOURCE.buildEntries(this.editor))
            result.add(new KavanaTextPane.TocEntry(e.label, e.level, e.startOffset));
        appendTocSection(result, this.editor.getLabels().tableOfFigures(), FIGURES_SOURCE.buildEntries(this.editor));
        appendTocSection(result, this.editor.getLabels().tableOfTables(), TABLES_SOURCE.buildEntries(this.editor));
        return result;
    }

    /**
     * Appends one divider-labeled section to the TOC list: a divider entry followed by
     * the section's entries with levels shifted below the divider.
     * Sections with no entries are omitted.
     */
    private void appendTocSection(List<KavanaTextPane.TocEntry> result, String dividerLabel, List<Entry> sectionEntries) {
        if (sectionEntries.isEmpty())
            return;
        // The divider sits at level 1 and points to the first entry of its section.
        result.add(new KavanaTextPane.TocEntry(dividerLabel, 1, sectionEntries.get(0).startOffset, true, false));
        for (Entry e : sectionEntries)
            result.add(new KavanaTextPane.TocEntry(e.label, e.level + 2, e.startOffset));
    }

    /**
     * Sets the font used to render entries in the navigation list.
     */
    public void setEntryFont(Font font) {
        this.list.setFont(font);
        this.list.revalidate();
        this.list.repaint();
    }

    public Font getEntryFont() {
        return this.list.getFont();
    }

    /**
     * Rebuilds the list of entries by querying the active source. Selection is preserved
     * when possible (matching start offset). Does nothing when no list source is active
     * (i.e. when a custom component is shown).
     */
    public void refresh() {
        if (this.activeSource == null)
            return;
        // Entries are built before the flag is set, so a failing source leaves the model and
        // selection as they were.
        List<Entry> entries = activeSource.buildEntries(editor);
        this.updatingSelection = true;
        try {
            // Each entry is a new object on every rebuild, so the selection is matched by start
            // offset; if an edit moved that offset, the selection is lost.
            Entry previouslySelected = list.getSelectedValue();
            model.clear();
            for (Entry entry : entries)
                model.addElement(entry);
            if (previouslySelected != null) {
                for (int i = 0; i < model.size(); i++) {
                    if (model.get(i).startOffset == previouslySelected.startOffset) {
                        list.setSelectedIndex(i);
                        break;
                    }
                }
            }
        } finally {
            this.updatingSelection = false;
        }
        // Listeners are told only when the empty state flips, not on every refresh.
        boolean nowEmpty = this.model.isEmpty();
        if (nowEmpty != this.lastKnownEmpty) {
            this.lastKnownEmpty = nowEmpty;
            for (EmptyStateListener l : this.emptyStateListeners)
                l.onEmptyStateChanged(nowEmpty);
        }
    }

    private static final Color BROKEN_RED = new Color(0xC6, 0x28, 0x28);

    /**
     * Source-dropdown renderer that shows the {@link #BROKEN_SOURCE} entry in red,
     * so its presence is unmistakable while dead cross-references exist.
     */
    private final class SourceNameRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Selected rows keep the default selection colors; only unselected ones turn red.
            if (!isSelected && BROKEN_SOURCE.getName().equals(value))
                label.setForeground(BROKEN_RED);
            return label;
        }
    }

    private static final class EntryRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof Entry e) {
                label.setText(e.label);
                // Indentation is 8 + (level - 1) * 16 px: levels 0 and 1 get 8, level 3 gets 40.
                label.setBorder(BorderFactory.createEmptyBorder(3, 8 + Math.max(0, e.level - 1) * 16, 3, 8));
                // Only level-1 headings are bold; captions (level 0) and deeper headings stay
                // plain.
                label.setFont(label.getFont().deriveFont(e.level == 1 ? Font.BOLD : Font.PLAIN));
                if (e.broken && !isSelected)
                    label.setForeground(BROKEN_RED);
            }
            return label;
        }
    }
}
