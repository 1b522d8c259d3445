package gui;

import commons.FontSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Class concerned with displaying an About box for Kavana. Provides a link to
 * Kavana website.
 *
 */
public class AboutBox extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
     * Constructs AboutBox with the specified parent frame.
     *
     * @param parent   the parent frame
     */
    public AboutBox(Frame parent) {
        // Passing true makes the dialog modal, so the parent frame takes no input while it is
        // shown.
        super(parent, "ಅರಿವು", true);
        setLayout(new BorderLayout());

        // The configured size is scaled by 96/72, so a size of 12 becomes 16 and a size of 10
        // becomes 13.33, which the int cast truncates to 13.
        Font defaultFont = new Font(FontSettings.defaultFontName, Font.PLAIN,
                (int) (FontSettings.defaultFontSize * 96.0 / 72.0));

        Package pkg = getClass().getPackage();
        String title = pkg.getImplementationTitle();
        String version = pkg.getImplementationVersion();
        String vendor = pkg.getImplementationVendor();

        // Manifest attributes are null when the loaded classes carry no manifest that sets them,
        // so each value gets a fallback before it reaches a JLabel.
        if (title == null)
            title = "Kavana";

        if (version == null)
            version = "?.?.?.?";

        if (vendor == null)
            vendor = "www.vendor.example";

        String url = "https://www.vendor.example";
        // The empty href only styles the text as a link; a JLabel does not follow HTML links, so
        // the mouse listener below opens the address.
        JLabel linkLabel = new JLabel("<html><a href=''>" + url + "</a></html>");
        linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        linkLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    // browse throws when the platform has no desktop or browse support; that, or a
                    // malformed URI, is shown in a message over the parent instead of escaping the
                    // event handler.
                    Desktop.getDesktop().browse(new URI(url));

                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parent, "Failed to open link: " + ex.getMessage());
                }
            }
        });

        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new GridBagLayout());
        infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The remaining 80 pixels of the 280-pixel dialog height set at the end hold the button
        // row and the window's title bar.
        infoPanel.setPreferredSize(new Dimension(520, 200));
        infoPanel.setMaximumSize(new Dimension(520, 200));
        infoPanel.setBackground(Color.WHITE);
        infoPanel.setFont(defaultFont);

        // One constraints object is reused for every cell; GridBagLayout copies it on each add, so
        // resetting gridx and gridy places headings in column 0 and values in column 1 over rows 0
        // to 3.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 5, 5, 5);

        // "ಕಾರ್ಯರೂಪ    : "
        JLabel lblTitleHeading = new JLabel("ಕಾರ್ಯರೂಪ    : ");
        lblTitleHeading.setFont(defaultFont);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        infoPanel.add(lblTitleHeading, gbc);

        // title
        JLabel lblTitle = new JLabel(title);
        lblTitle.setFont(defaultFont);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        infoPanel.add(lblTitle, gbc);

        // "ಆವೃತ್ತಿ        : "
        JLabel lblVersionHeading = new JLabel("ಆವೃತ್ತಿ        : ");
        lblVersionHeading.setFont(defaultFont);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridheight = 1;
        infoPanel.add(lblVersionHeading, gbc);

        // version
        JLabel lblVersion = new JLabel(version);
        lblVersion.setFont(defaultFont);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridheight = 1;
        infoPanel.add(lblVersion, gbc);

        // "ಅಂತರ್ಜಾಲ     : "
        JLabel lblWebsiteHeading = new JLabel("ಅಂತರ್ಜಾಲ     : ");
        lblWebsiteHeading.setFont(defaultFont);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridheight = 1;
        infoPanel.add(lblWebsiteHeading, gbc);

        // website
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridheight = 1;
        // The link label gets no setFont, so it keeps the look-and-feel default font, unlike the
        // other labels.
        infoPanel.add(linkLabel, gbc);

        // "ಹಕ್ಕುಸ್ವಾಮ್ಯ    : "
        JLabel lblCopywriteHeading = new JLabel("ಹಕ್ಕುಸ್ವಾಮ್ಯ    : ");
        lblCopywriteHeading.setFont(defaultFont);
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridheight = 1;
        infoPanel.add(lblCopywriteHeading, gbc);
        // The HTML line break splits the notice over two lines within its cell.
        JLabel lblCopyWrite = new JLabel("<html>Copyright (c) 2021-2030 Sample Author,<br>" + " All rights reserved.</html>");
        lblCopyWrite.setFont(defaultFont);
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridheight = 1;
        infoPanel.add(lblCopyWrite, gbc);

        add(infoPanel, BorderLayout.CENTER);

        JButton okButton = new JButton("ಮರೆ");
        // Disposing the dialog also ends the modal wait of the code that showed it.
        okButton.addActionListener(e -> dispose());
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        add(buttonPanel, BorderLayout.SOUTH);

        setSize(520, 280);
        // Centring comes after setSize so it uses the final 520 by 280 size.
        setLocationRelativeTo(parent);
    }
}
