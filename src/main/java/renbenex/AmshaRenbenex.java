/*
 * Classifies a poem, given as lines of Akshara objects, as one of a fixed set of amsha metres, and
 * marks the akshara where each gana ends. Each line is first reduced to a string of its non-zero
 * matre marks and stored in GanaSamuha. ValidateAmshaGana then checks every line against a pattern
 * table through the recursive validatePaada, which takes two, three or four marks for a Brahma,
 * Vishnu or Rudra cell, and one more when the gana opens with '∪∪'. AmshaganaLakshana picks the
 * candidate tables by line count and tries them in a fixed order; the first table that matches
 * wins. AppendAmshaGana then walks the aksharas again to set the gana-end flags and stores a
 * printable form of that table for getSuthra. GanaSamuha, madanavatiType and amshaGanaSwaroopa are
 * instance state that each check overwrites and a later call reads.
 */
package renbenex;

import commons.Custom;

import java.util.ArrayList;
import java.util.List;

public class AmshaRenbenex {

    // *******************************************************************
    //  Matra counts of the Brahma, Vishnu and Rudra ganas
    // *******************************************************************
    private static final int BrahmaGana = 2;
    private static final int VishnuGana = 3;
    private static final int RudraGana = 4;

    /**
     * Per-line matre strings of the poem being checked, one entry per line in order. Both public
     * methods write it before any ValidateAmshaGana call, and ValidateAmshaGana reads it instead
     * of taking the poem as a parameter.
     */
    private List<String> GanaSamuha;
    /**
     * Printable gana layout of the last matched table, built by GetGanaSwaroopa. It is null until
     * some poem matches, and a later poem that matches nothing leaves it unchanged, so it can
     * still describe an earlier poem.
     */
    private String amshaGanaSwaroopa;

    /**
     * Only AmshaganaLakshana, through AppendAmshaGana, changes the value returned here;
     * KanajadaAmshaganaLakshana never does.
     */
    public final String getSuthra() {
        return amshaGanaSwaroopa;
    }

    private List<String> getGanaSamuha() {
        return GanaSamuha;
    }

    private void setGanaSamuha(List<String> value) {
        GanaSamuha = value;
    }

    /**
     * In each pattern table, every row is the gana sequence one line must have, in line order.
     * Each cell names a Brahma, Vishnu or Rudra gana, or a single guru or laghu mark. A null or
     * empty cell matches only when the line has no marks left, so such a cell ends its row early.
     */
    private String[][] ElePadya;
    private String[][] TripadiaPadya;
    private String[][] SangtyaPadya;
    private String[][] SeesaPadya;
    private String[][] AkkarikePadya;
    private String[][] AtalavediPadya;
    private String[][] TetagitiPadya;
    private String[][] ChandovatamsaPadya_Nagavarma;
    private String[][] ChandovatamsaPadya_Jayakeerti;
    private String[][] Piriyakkara;
    String[] PriyakkaraVariation;
    private String[][] Doreyakkara;
    private String[][] Naduvakkara;
    private String[][] Edeyakkara;
    private String[][] kiriyakkara;
    private String[][] ChoupadiPadya;
    private String[][] Utsaha;
    private String[][] AmshaShatpadiPadya;
    private String[][] Madanavati1;
    private String[][] Madanavati2;
    private String[][] Madanavati3;
    /**
     * Which single-row Madanavati table was tried last, 1 to 3. It is 0 until MadanavatiPadya
     * first runs, and it is 3 after a four-line poem that matches none of the three tables.
     */
    private int madanavatiType;

    /**
     * Fills the pattern tables. The private tables are assigned only here, so every check on this
     * instance uses the same tables. Every row within a table has the same length, which
     * AppendAmshaGana relies on when it bounds its cell index by row 0.
     */
    public AmshaRenbenex()
    {

        // *****************************************************************************//
        //                              Dwipadi
        // *****************************************************************************//
        ElePadya = new String[][] { { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು" }, { "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", null } };

        // *****************************************************************************//
        //                              Tripadi
        // *****************************************************************************//
        TripadiaPadya = new String[][] { { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು" }, { "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು" }, { "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", null } };

        // *****************************************************************************//
        //                              Choupadi
        // *****************************************************************************//
        // Sangithya
        SangtyaPadya = new String[][] { { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು" }, { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "" },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು" }, { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", null } };

        // Seesapadhya
        SeesaPadya = new String[][] {
                {
                        "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ",
                        "ಬ್ರಹ್ಮ"
                },
                {
                        "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ",
                        "ಬ್ರಹ್ಮ"
                },
                {
                        "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ",
                        "ಬ್ರಹ್ಮ"
                },
                {
                        "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ",
                        "ಬ್ರಹ್ಮ"
                }
        };

        // Every Akkarike row is Vishnu, Brahma, Vishnu, Brahma, Vishnu, Rudra, so a matching line
        // needs at least 3+2+3+2+3+4 = 17 marks, and more where ganas open with '∪∪'.
        AkkarikePadya = new String[][] {
                { "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ರುದ್ರ" }
        };

        // Atalavedi rows alternate: lines one and three end with two Vishnu ganas, while lines two
        // and four are five Brahma ganas. Rows are matched strictly by line position, so swapping
        // lines changes the result.
        AtalavediPadya = new String[][] {
                { "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು" },
                { "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ" },
                { "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು" },
                { "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ" }
        };

        // All four Tetagiti rows are Brahma, Vishnu, Vishnu, Brahma, Brahma, which is at least
        // 2+3+3+2+2 = 12 marks per line.
        TetagitiPadya = new String[][] { { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ" },
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ" },
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ" },
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ" }
        };
        // Nagavarma's Chandovatamsa is tried before Jayakeerti's in Choupadi, so if a poem fitted
        // both it would get Nagavarma's name.
        ChandovatamsaPadya_Nagavarma = new String[][] {
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ" },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ" },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ" },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ" },
        };

        ChandovatamsaPadya_Jayakeerti = new String[][] {
                { "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ" },
                { "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ" },
                { "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ" },
                { "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ" }
        };

        // Piriyakkara rows open with a Brahma gana and close with a Rudra gana, at least 2+15+4 =
        // 21 marks. Choupadi tries this table before the shorter akkara tables.
        Piriyakkara = new String[][] {
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" }
        };

        PriyakkaraVariation = new String[] { "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" };

        Doreyakkara = new String[][] {
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ" },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ" },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ" },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಬ್ರಹ್ಮ" }
        };

        // Naduvakkara needs at least 2+9+4 = 15 marks per line.
        Naduvakkara = new String[][] {
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" }
        };

        // Edeyakkara needs at least 2+6+4 = 12 marks per line.
        Edeyakkara = new String[][] {
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ಬ್ರಹ್ಮ", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" }
        };

        // Kiriyakkara needs at least 3+3+4 = 10 marks per line.
        kiriyakkara = new String[][] {
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" }
        };

        // Vishnu then Rudra takes seven to nine marks. validatePaada fails whenever marks remain
        // after the last cell, so a longer line can never match this table.
        ChoupadiPadya = new String[][] {
                { "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ವಿಷ್ಣು", "ರುದ್ರ" }
        };

        // The final ಗುರು cell matches only when exactly one '_' is left. Each line must therefore
        // be seven Brahma ganas, which take 14 to 21 marks, followed by a single '_'.
        Utsaha = new String[][] {
                { "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಗುರು" },
                { "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಗುರು" },
                { "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಗುರು" },
                { "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಬ್ರಹ್ಮ", "ಗುರು" }
        };

        // *******************************************************************************************
        //
        // Amshashatpadi
        //
        // *******************************************************************************************
        AmshaShatpadiPadya = new String[][] {
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", null },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", null },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", null },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", null },
                { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" }
        };

        // Madanavati
        Madanavati1 = new String[][] { { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ಗುರು" } };
        // The Madanavati tables have a single row. validatePaada uses row 0 for every line of a
        // one-row table, so all four lines must fit the same sequence.
        Madanavati2 = new String[][] { { "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ವಿಷ್ಣು", "ರುದ್ರ" } };
        // Madanavati3 opens with three Rudra ganas and must end on a single '_'.
        Madanavati3 = new String[][] { { "ರುದ್ರ", "ರುದ್ರ", "ರುದ್ರ", "ವಿಷ್ಣು", "ಗುರು" } };
        madanavatiType = 0;
    }

    /**
     * Checks the poem against a pattern the caller chooses and returns lakshanadaHesaru only when
     * it has lines and every line matches. Rows are taken by line index, so the pattern needs at
     * least as many rows as the poem has lines unless it has exactly one row. Unlike
     * AmshaganaLakshana, this never marks gana boundaries and never changes getSuthra.
     */
    public String KanajadaAmshaganaLakshana(ArrayList<ArrayList<Akshara>> Padya, String lakshanadaHesaru, String[][] GanaSwaroopa) {
        // Reused for each line; it is reset at the start of every line so strings never carry
        // over.
        String EllaMatregalu = "";
        ArrayList<String> PaadaMatregalu = new ArrayList<String>();

        // Each line becomes a string of its aksharas' matre chars, in order. Aksharas whose
        // getMatre is the zero char are left out, so they take no part in matching.
        for (ArrayList<Akshara> Paada : Padya)
        {
            EllaMatregalu = "";
            for (Akshara Akshara : Paada)
            {
                if (Akshara.getMatre() != 0)
                {
                    EllaMatregalu += Akshara.getMatre();
                }

            }
            PaadaMatregalu.add(EllaMatregalu);
        }

        // Overwrites the shared line strings. This must come before the call below, which reads
        // them.
        GanaSamuha = PaadaMatregalu;
        // Every line is matched against the caller's table; with a one-row table every line is
        // checked against that one row.
        boolean IsMatch = ValidateAmshaGana(GanaSwaroopa);

        // An empty poem passes ValidateAmshaGana, whose loop then has nothing to reject, so
        // emptiness is tested here.
        if (IsMatch && !Padya.isEmpty()) {
            return lakshanadaHesaru;
        } else {
            return null;
        }
    }

    /**
     * Names the amsha metre of the poem, or returns null when no table for its line count matches.
     * On a match it also sets the gana-end flags on the poem's aksharas and replaces getSuthra's
     * value. On no match neither the flags nor getSuthra's value change.
     */
    public String AmshaganaLakshana(ArrayList<ArrayList<Akshara>> Padya)
    {
        String AmshaGanadaGuna = null;
        String EllaMatregalu = "";
        ArrayList<String> PaadaMatregalu = new ArrayList<String>();
        // Same reduction as in KanajadaAmshaganaLakshana: one string of non-zero matre chars per
        // line, stored in GanaSamuha before any matcher runs.
        for (ArrayList<Akshara> Paada : Padya)
        {
            EllaMatregalu = "";
            for (Akshara Akshara : Paada)
            {
                if (Akshara.getMatre() != 0)
                {
                    EllaMatregalu += Akshara.getMatre();
                }

            }
            PaadaMatregalu.add(EllaMatregalu);
        }

        GanaSamuha = PaadaMatregalu;
        // The number of lines decides which amsha patterns are tried
        switch (PaadaMatregalu.size())
        {
            case 2: // Validate for Elepadi
                AmshaGanadaGuna = Dwipadi();
                break;
            case 3: // Tripadi
                AmshaGanadaGuna = Tripadi();
                break;
            // Four-line poems try the single-row Madanavati tables first, so a poem that also fits
            // a Choupadi table is reported as Madanavati.
            case 4: // Choupadi
                AmshaGanadaGuna = MadanavatiPadya();
                if (Custom.IsNullOrEmpty(AmshaGanadaGuna))
                {
                    AmshaGanadaGuna = Choupadi();
                }
                break;
            case 6: // Amshashatpadi
                AmshaGanadaGuna = AmshaShatpadi();
                break;
            // One, five, seven or more lines, and an empty poem, are never classified.
            default:
                AmshaGanadaGuna = null;
                break;
        }

        // The name returned by a matcher chooses the table used for marking. Each case string must
        // equal, character for character, the literal its matcher returns. Otherwise the poem is
        // named but no aksharas are marked and getSuthra keeps its old value.
        if (!Custom.IsNullOrEmpty(AmshaGanadaGuna))
        {
            switch (AmshaGanadaGuna)
            {
                case "ಏಳೆ":
                    AppendAmshaGana(ElePadya, Padya);
                    break;
                case "ನಾಗವರ್ಮನ ಛಂದೋವತಂಸ":
                    AppendAmshaGana(ChandovatamsaPadya_Nagavarma, Padya);
                    break;
                case "ಜಯಕೀರ್ತಿಯ ಛಂದೋವತಂಸ (ಆದಿವರಾಹ)":
                    AppendAmshaGana(ChandovatamsaPadya_Jayakeerti, Padya);
                    break;
                case "ಅಂಶ: ತ್ರಿಪದಿ":
                    AppendAmshaGana(TripadiaPadya, Padya);
                    break;
                case "ಅಂಶಗಣ: ಉತ್ಸಾಹ":
                    AppendAmshaGana(Utsaha, Padya);
                    break;
                case "ಚೌಪದಿ":
                    AppendAmshaGana(ChoupadiPadya, Padya);
                    break;
                case "ಸಾಂಗತ್ಯ":
                    AppendAmshaGana(SangtyaPadya, Padya);
                    break;
                case "ಸೀಸಪದ್ಯ":
                    AppendAmshaGana(SeesaPadya, Padya);
                    break;
                case "ಗೀತಿಕೆ: ಆಟವಲದಿ":
                    AppendAmshaGana(AtalavediPadya, Padya);
                    break;
                case "ಗೀತಿಕೆ: ತೇಟಗೀತಿ":
                    AppendAmshaGana(TetagitiPadya, Padya);
                    break;
                case "ಕಿರಿಯಕ್ಕರ":
                    AppendAmshaGana(kiriyakkara, Padya);
                    break;
                case "ಪಿರಿಯಕ್ಕರ":
                    AppendAmshaGana(Piriyakkara, Padya);
                    break;
                case "ದೊರೆಯಕ್ಕರ":
                    AppendAmshaGana(Doreyakkara, Padya);
                    break;
                case "ನಡುವಕ್ಕರ":
                    AppendAmshaGana(Naduvakkara, Padya);
                    break;
                case "ಎಡೆಯಕ್ಕರ":
                    AppendAmshaGana(Edeyakkara, Padya);
                    break;
                case "ಅಕ್ಕರಿಕೆ":
                    AppendAmshaGana(AkkarikePadya, Padya);
                    break;
                case "ಮದನವತಿ":
                    // MadanavatiPadya set madanavatiType earlier in this same call, and it tells
                    // which of the three one-row tables matched; all three share one name.
                    switch (madanavatiType)
                    {
                        case 1:
                            AppendAmshaGana(Madanavati1, Padya);
                            break;
                        case 2:
                            AppendAmshaGana(Madanavati2, Padya);
                            break;
                        case 3:
                            AppendAmshaGana(Madanavati3, Padya);
                            break;
                    }
                    break;
                case "ಅಂಶಷಟ್ಪದಿ":
                    AppendAmshaGana(AmshaShatpadiPadya, Padya);
                    break;
            }

        }

        // A null name and an empty name both come back as null.
        if (Custom.IsNullOrEmpty(AmshaGanadaGuna))
        {
            return null;
        }
        return AmshaGanadaGuna;
    }

    /**
     * Groups each line's aksharas into the ganas of the matched table and flags the akshara that
     * closes each gana, except a line's last akshara. Counting mirrors validatePaada: a gana's
     * first akshara counts 1 only for '_', and later aksharas count 1 for '∪' or '_'. A gana
     * opening with '∪' therefore takes one more akshara. This method only sets flags, except that
     * it clears one when moving it past a half consonant.
     */
    private void AppendAmshaGana(String[][] PaadaMatreSwarropa, ArrayList<ArrayList<Akshara> > Padya)
    {
        int AksharaCount = 0;
        int GanaPaadaCount = 0;
        int PaadaCount = 0;
        int AkshaaraPaadaSankye = 0;
        int BekadaAmshagalu = 0;
        boolean IsHosaGana = true;
        // Declared outside the loop but reset after each gana closes and at each line end, so it
        // counts only the half consonants met since the current gana began.
        int ArdhaVyanjanaMatregalu = 0;
        for (ArrayList<Akshara> Paada : Padya)
        {
            AkshaaraPaadaSankye = 0;
            BekadaAmshagalu = 0;
            int AmshaCount = 0;
            IsHosaGana = true;
            AksharaCount = 0;

            // Row GanaPaadaCount gives this line's ganas. The row index wraps to 0 below, so a
            // one-row table serves every line.
            String AmshaGana = PaadaMatreSwarropa[GanaPaadaCount][AkshaaraPaadaSankye];
            // Brahma counts 2, Vishnu 3, Rudra 4, and guru or laghu 1. Any other name gives 100,
            // which the count never reaches on a real line, so no flag is set in that gana.
            BekadaAmshagalu = (AmshaGana.equals("ಬ್ರಹ್ಮ") ? 2 : ((AmshaGana.equals("ವಿಷ್ಣು") ? 3 : ((AmshaGana.equals("ರುದ್ರ") ? 4 : ((AmshaGana.equals("ಗುರು") ? 1 : ((AmshaGana.equals("ಲಘು") ? 1 : 100)))))))));
            // hindinaAkshara trails one step behind; on the first step it is the current akshara
            // itself.
            Akshara hindinaAkshara = Paada.get(0);
            for (Akshara Akshara : Paada)
            {
                AksharaCount++;
                char Maatre = Akshara.getMatre();

                // Worked example for a Vishnu gana (target 3): '_∪∪' counts 1, 2, 3 and closes on
                // the third akshara. '∪∪_∪' counts 0, 1, 2, 3 and closes on the fourth, just as
                // validatePaada takes four marks for a Vishnu gana opening with '∪∪'.
                if (IsHosaGana)
                {
                    AmshaCount += (Maatre == '∪') ? 0 : (Maatre == '_') ? 1 : 0;
                    IsHosaGana = false;
                }
                else if (Maatre == '∪' || Maatre == '_')
                {
                    AmshaCount += 1;
                }

                // A half consonant raises the target by one, so a '∪' or '_' it carries is
                // cancelled out. If the akshara before it closed a gana, the end flag moves from
                // that akshara onto this one, unless this is the line's last akshara.
                if (Akshara.getIsArdhaVyanjana())
                {
                    ArdhaVyanjanaMatregalu += 1;
                    if (hindinaAkshara.get_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ())
                    {
                        hindinaAkshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(false);

                        if (AksharaCount < Paada.size())
                        {
                            Akshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);
                        }
                    }

                }

                // The gana closes when the count reaches its size plus the half consonants seen in
                // it.
                if (AmshaCount == (BekadaAmshagalu + ArdhaVyanjanaMatregalu))
                {
                    if (AksharaCount < Paada.size())
                    {
                        Akshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);
                    }
                    AkshaaraPaadaSankye += 1;
                    AmshaCount = 0;
                    ArdhaVyanjanaMatregalu = 0;
                    IsHosaGana = true;
                    // Row 0's length equals every row's length in these tables. Past the end of
                    // the row, or when the next cell is null or empty, the old name or size is
                    // kept, so any remaining aksharas are grouped by the last size.
                    if (AkshaaraPaadaSankye < PaadaMatreSwarropa[0].length)
                    {
                        AmshaGana = PaadaMatreSwarropa[GanaPaadaCount][AkshaaraPaadaSankye];
                    }
                    if (!Custom.IsNullOrEmpty(AmshaGana))
                    {
                        BekadaAmshagalu = (AmshaGana.equals("ಬ್ರಹ್ಮ") ? 2 : ((AmshaGana.equals("ವಿಷ್ಣು") ? 3 : ((AmshaGana.equals("ರುದ್ರ") ? 4 : ((AmshaGana.equals("ಗುರು") ? 1 : ((AmshaGana.equals("ಲಘು") ? 1 : 100)))))))));
                    }
                }
                hindinaAkshara = Akshara;
            }
            PaadaCount += 1;
            // The table row advances once per line and wraps to 0 after the last row, so a table
            // shorter than the poem repeats from its top.
            GanaPaadaCount += 1;
            ArdhaVyanjanaMatregalu = 0;
            if (GanaPaadaCount >= PaadaMatreSwarropa.length)
            {
                GanaPaadaCount = 0;
            }
        }
        // The printable form for getSuthra is stored only after every line has been marked.
        amshaGanaSwaroopa = GetGanaSwaroopa(PaadaMatreSwarropa);
    }

    /**
     * Checks one line's mark string from cell position onward, consuming one gana per call and
     * recursing on the rest. It returns true only when the cells and marks run out together, or
     * the marks end at a null or empty cell. Example against ElePadya's second row (Vishnu,
     * Brahma, Vishnu, null): '_∪∪__∪∪∪_' gives '_∪∪', then '__', then '∪∪∪_', and reaches the null
     * cell with '' left, so it returns true.
     */
    private boolean validatePaada(String Matregalu, String[][] AmshaGanaRoopa, int RowNdx, int position)
    {
        boolean Validated = true;
        // A one-row table applies its only row to every line, whatever RowNdx the caller passes.
        if (AmshaGanaRoopa.length == 1)
        {
            RowNdx = 0;
        }

        if (Custom.IsNullOrEmpty(Matregalu) && position >= AmshaGanaRoopa[RowNdx].length)
        {
            return Validated;
        }
        else if (position >= AmshaGanaRoopa[RowNdx].length)
        {
            // Marks remain after the last cell, so the line is too long for this row.
            return !Validated;
        }
        else if (Custom.IsNullOrEmpty(Matregalu) && Custom.IsNullOrEmpty(AmshaGanaRoopa[RowNdx][position]))
        {
            // A null or empty cell matches an exhausted mark string; this is how shorter rows end
            // early.
            return Validated;
        }

        String Gana;
        String GanaRoopa = AmshaGanaRoopa[RowNdx][position];

        // A switch on a null String throws NullPointerException, so a null cell is mapped to the
        // empty case first.
        if (Custom.IsNullOrEmpty(GanaRoopa))
        {
            GanaRoopa = "";
        }
        switch (GanaRoopa)
        {
            case "ಬ್ರಹ್ಮ":
                // A Brahma gana needs at least two marks.
                if (Matregalu.length() < 2)
                {
                    Validated = false;
                    return Validated;
                }
                else if (Matregalu.startsWith("∪"))
                {
                    // A gana opening with '∪' must open with '∪∪' and then takes three marks; for
                    // example '∪∪_∪' gives '∪∪_' and leaves '∪'. A leading '∪_' fails.
                    if (Matregalu.substring(0, 2).equals("∪∪") && Matregalu.length() >= 3)
                    {
                        Gana = Matregalu.substring(0, 3);
                        String UlidaMatre = "";
                        UlidaMatre = (Gana.equals(Matregalu)) ? "" : Matregalu.substring(3);
                        Validated = validatePaada(UlidaMatre, AmshaGanaRoopa, RowNdx, position + 1);
                        break;
                    }
                    else
                    {
                        Validated = false;
                        return Validated;
                    }
                }
                else
                {
                    // Otherwise the first two marks are taken whatever they are; for example '_∪_'
                    // gives '_∪' and leaves '_'.
                    Gana = Matregalu.substring(0, 2);
                    String UlidaMatre = "";
                    UlidaMatre = (Gana.equals(Matregalu)) ? "" : Matregalu.substring(2);
                    Validated = validatePaada(UlidaMatre, AmshaGanaRoopa, RowNdx, position + 1);
                    break;
                }

            case "ವಿಷ್ಣು":
                // Same scheme with size three: three marks, or four when the gana opens with '∪∪'.
                // For example '∪∪∪∪_' gives '∪∪∪∪' and leaves '_'.
                if (Matregalu.length() < 3)
                {
                    Validated = false;
                    return Validated;
                }
                else if (Matregalu.startsWith("∪"))
                {
                    if (Matregalu.substring(0, 2).equals("∪∪") && Matregalu.length() >= 4)
                    {
                        Gana = Matregalu.substring(0, 4);
                        String UlidaMatre = "";
                        if (Gana.equals(Matregalu))
                        {
                            UlidaMatre = "";
                            Validated = true;
                        }
                        else
                        {
                            UlidaMatre = Matregalu.substring(4);
                        }

                        Validated = validatePaada(UlidaMatre, AmshaGanaRoopa, RowNdx, position + 1);
                        break;
                    }
                    else
                    {
                        Validated = false;
                        return Validated;
                    }
                }
                else
                {
                    Gana = Matregalu.substring(0, 3);
                    String UlidaMatre = "";
                    if (Gana.equals(Matregalu))
                    {
                        UlidaMatre = "";
                        Validated = true;
                    }
                    else
                    {
                        UlidaMatre = Matregalu.substring(3);
                    }

                    Validated = validatePaada(UlidaMatre, AmshaGanaRoopa, RowNdx, position + 1);
                    break;
                }

            case "ರುದ್ರ":
                // Same scheme with size four: four marks, or five when the gana opens with '∪∪'.
                if (Matregalu.length() < 4)
                {
                    Validated = false;
                    return Validated;
                }
                else if (Matregalu.startsWith("∪"))
                {
                    if (Matregalu.substring(0, 2).equals("∪∪") && Matregalu.length() >= 5)
                    {
                        Gana = Matregalu.substring(0, 5);
                        String UlidaMatre = "";
                        UlidaMatre = (Gana.equals(Matregalu)) ? "" : Matregalu.substring(5);
                        Validated = validatePaada(UlidaMatre, AmshaGanaRoopa, RowNdx, position + 1);
                        break;
                    }
                    else
                    {
                        Validated = false;
                        return Validated;
                    }
                }
                else
                {
                    Gana = Matregalu.substring(0, 4);
                    String UlidaMatre = "";
                    UlidaMatre = (Gana.equals(Matregalu)) ? "" : Matregalu.substring(4);
                    Validated = validatePaada(UlidaMatre, AmshaGanaRoopa, RowNdx, position + 1);
                    break;
                }
            case "ಗುರು":
                // A guru cell must be the whole rest of the line, a single '_'. No cell after it
                // is examined.
                if (Matregalu.equals("_"))
                {
                    Validated = true;
                }
                else
                {
                    Validated = false;
                }
                break;
            case "ಲಘು":
                // A laghu cell must likewise be the whole rest of the line, a single '∪'.
                if (Matregalu.equals("∪"))
                {
                    Validated = true;
                }
                else
                {
                    Validated = false;
                }

                break;
            case "":
                // An empty cell matches only an empty remainder; any marks left make the line
                // fail.
                if (Matregalu.equals(""))
                {
                    break;
                }
                else
                {
                    Validated = false;
                }
                break;
        }
        return Validated;

    }

    /**
     * A two-line poem has one candidate, the Ele table.
     */
    private String Dwipadi()
    {
        boolean IsMatch = false;

        final String AmshaChandassinaRoopa = "ಏಳೆ";
        IsMatch = ValidateAmshaGana(ElePadya);
        if (IsMatch)
        {
            return AmshaChandassinaRoopa;
        }
        else
        {
            return null;
        }
    }

    /**
     * A three-line poem has one candidate, the Tripadi table.
     */
    private String Tripadi()
    {
        boolean IsMatch = false;

        final String AmshaChandassinaRoopa = "ಅಂಶ: ತ್ರಿಪದಿ";
        IsMatch = ValidateAmshaGana(TripadiaPadya);
        if (IsMatch)
        {
            return AmshaChandassinaRoopa;
        }
        else
        {
            return null;
        }
    }

    /**
     * Tries the four-line tables in a fixed order and returns the name of the first table that
     * every line matches, or null. The order decides the name when a poem fits more than one
     * table, so reordering these checks can change results.
     */
    private String Choupadi()
    {
        boolean IsMatch = false;

        String AmshaChandassinaRoopa = "ಸಾಂಗತ್ಯ"; // Sangathya
        IsMatch = ValidateAmshaGana(SangtyaPadya);
        if (IsMatch)
        {
            return AmshaChandassinaRoopa;
        }
        else
        {
            AmshaChandassinaRoopa = "ಸೀಸಪದ್ಯ"; // Seesa
            IsMatch = ValidateAmshaGana(SeesaPadya);
            if (IsMatch)
            {
                return AmshaChandassinaRoopa;
            }
            else
            {
                AmshaChandassinaRoopa = "ಅಕ್ಕರಿಕೆ"; // Akkarike
                IsMatch = ValidateAmshaGana(AkkarikePadya);
                if (IsMatch)
                {
                    return AmshaChandassinaRoopa;
                }
                else
                {
                    AmshaChandassinaRoopa = "ಗೀತಿಕೆ: ಆಟವಲದಿ"; // Atalavedi
                    IsMatch = ValidateAmshaGana(AtalavediPadya);
                    if (IsMatch)
                    {
                        return AmshaChandassinaRoopa;
                    }
                    else
                    {
                        AmshaChandassinaRoopa = "ಗೀತಿಕೆ: ತೇಟಗೀತಿ"; // Tetagiti
                        IsMatch = ValidateAmshaGana(TetagitiPadya);
                        if (IsMatch)
                        {
                            return AmshaChandassinaRoopa;
                        }
                        else
                        {
                            AmshaChandassinaRoopa = "ನಾಗವರ್ಮನ ಛಂದೋವತಂಸ";
                            IsMatch = ValidateAmshaGana(ChandovatamsaPadya_Nagavarma);
                            if (IsMatch)
                            {
                                return AmshaChandassinaRoopa;
                            }
                            else
                            {
                                AmshaChandassinaRoopa = "ಜಯಕೀರ್ತಿಯ ಛಂದೋವತಂಸ (ಆದಿವರಾಹ)";
                                IsMatch = ValidateAmshaGana(ChandovatamsaPadya_Jayakeerti);
                                if (IsMatch)
                                {
                                    return AmshaChandassinaRoopa;
                                }
                                else
                                {
                                    AmshaChandassinaRoopa = "ಪಿರಿಯಕ್ಕರ";
                                    IsMatch = ValidateAmshaGana(Piriyakkara);
                                    if (IsMatch)
                                    {
                                        return AmshaChandassinaRoopa;
                                    }
                                    else
                                    {
                                        AmshaChandassinaRoopa = "ದೊರೆಯಕ್ಕರ";
                                        IsMatch = ValidateAmshaGana(Doreyakkara);
                                        if (IsMatch)
                                        {
                                            return AmshaChandassinaRoopa;
                                        }
                                        else
                                        {
                                            AmshaChandassinaRoopa = "ನಡುವಕ್ಕರ";
                                            IsMatch = ValidateAmshaGana(Naduvakkara);
                                            if (IsMatch)
                                            {
                                                return AmshaChandassinaRoopa;
                                            }
                                            else
                                            {
                                                AmshaChandassinaRoopa = "ಎಡೆಯಕ್ಕರ";
                                                IsMatch = ValidateAmshaGana(Edeyakkara);
                                                if (IsMatch)
                                                {
                                                    return AmshaChandassinaRoopa;
                                                }
                                                else
                                                {
                                                    AmshaChandassinaRoopa = "ಕಿರಿಯಕ್ಕರ";
                                                    IsMatch = ValidateAmshaGana(kiriyakkara);
                                                    if (IsMatch)
                                                    {
                                                        return AmshaChandassinaRoopa;
                                                    }
                                                    else
                                                    {
                                                        AmshaChandassinaRoopa = "ಚೌಪದಿ";
                                                        IsMatch = ValidateAmshaGana(ChoupadiPadya);
                                                        if (IsMatch)
                                                        {
                                                            return AmshaChandassinaRoopa;
                                                        }
                                                        else
                                                        {
                                                            // Utsaha is the last table tried.
                                                            AmshaChandassinaRoopa = "ಅಂಶಗಣ: ಉತ್ಸಾಹ";
                                                            IsMatch = ValidateAmshaGana(Utsaha);
                                                            if (IsMatch)
                                                            {
                                                                return AmshaChandassinaRoopa;
                                                            }
                                                            else
                                                            {
                                                                if (IsMatch)
                                                                {
                                                                    return AmshaChandassinaRoopa;
                                                                }
                                                                else
                                                                {

                                                                    return null;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * For a six-line poem, lines three and six need a closing Rudra gana. The other four lines
     * must end after two Vishnu ganas, because their last cell is null.
     */
    private String AmshaShatpadi()
    {
        boolean IsMatch = false;

        String AmshaChandassinaRoopa = "ಅಂಶಷಟ್ಪದಿ"; // Amshashatpadi 
        IsMatch = ValidateAmshaGana(AmshaShatpadiPadya);
        if (IsMatch)
        {
            return AmshaChandassinaRoopa;
        }
        else
        {
            return null;
        }
    }

    /**
     * Tries the three one-row Madanavati tables in turn and records the one last tried in
     * madanavatiType; on a match, that is the table that matched. All three share one name, so
     * AmshaganaLakshana needs madanavatiType to pick the table for marking.
     */
    private String MadanavatiPadya()
    {
        boolean IsMatch = false;

        String AmshaChandassinaRoopa = "ಮದನವತಿ"; // Madanavati padya - Type1 
        IsMatch = ValidateAmshaGana(Madanavati1);
        madanavatiType = 1;

        if (!IsMatch)
        {
            IsMatch = ValidateAmshaGana(Madanavati2);
            madanavatiType = 2;
        }

        if (!IsMatch)
        {
            IsMatch = ValidateAmshaGana(Madanavati3);
            madanavatiType = 3;
        }

        if (IsMatch)
        {
            return AmshaChandassinaRoopa;
        }
        else
        {
            return null;
        }
    }

    /**
     * Matches each GanaSamuha line against the table row of the same index and stops at the first
     * failure. An empty GanaSamuha gives true. The matchers in this class pair each table with
     * poems of its row count, or else use a one-row table.
     */
    private boolean ValidateAmshaGana(String[][] Amshaswaroopa)
    {
        boolean IsMatch = true;
        boolean Linematch;

        int i = 0;
        for (String MatreSaalu : GanaSamuha)
        {
            Linematch = this.validatePaada(MatreSaalu, Amshaswaroopa, i, 0);
            if (!Linematch)
            {
                IsMatch = false;
                break;
            }
            i += 1;
        }

        return IsMatch;
    }

    /**
     * Renders a table as text: the cells of a row are joined with '| ' and rows are separated by
     * newlines. Null cells are left out but empty ones are kept. For ElePadya the second line is
     * 'ವಿಷ್ಣು| ಬ್ರಹ್ಮ| ವಿಷ್ಣು', with its trailing null dropped. Sangtya's second row ends with an
     * empty cell, so its line ends in '| '.
     */
    private String GetGanaSwaroopa(String[][] GanaLakshana) {
        String GanaSwaroopa = "";
        for (int i = 0; i < GanaLakshana.length; i++)
        {
            for (int j = 0; j < ((GanaLakshana[i].length == 0) ? 0 : (GanaLakshana[i].length)); j++)
            {
                if (GanaLakshana[i][j] != null)
                {
                    if (j == 0)
                    {
                        GanaSwaroopa += GanaLakshana[i][j];
                    }
                    else
                    {
                        GanaSwaroopa += "| " + GanaLakshana[i][j];
                    }
                }
            }
            // No newline is added after the last row.
            if (i < GanaLakshana.length - 1)
            {
                GanaSwaroopa += "\n";
            }
        }

        return GanaSwaroopa;
    }
}
