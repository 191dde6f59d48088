package global.proverbs.naxr.com.worldproverbs.ui;

import nl.qbusict.cupboard.annotation.Column;

/**
 * Plain proverb holder in which only the favourite flag can change after construction. Cupboard
 * stores it in the table "Proverbs" that ProverbRepository's SQL reads.
 */
public class Proverbs {
    public Long _id;
    @Column("Text")
    private String text;
    @Column("Froms")
    private String category1;
    @Column("Title")
    private String category2;
    @Column("Author")
    private String author;
    @Column("Set_Favourite")
    private boolean favorite;
    /** 0 for an imported proverb; queryRandomProverb picks among rows where it is not 1. */
    @Column("Proverb_Day")
    private boolean proverbDay;

    public Proverbs()
    {
      this.text = null;
      this.category1 = null;
      this.category2 = null;
      this.author = null;
      this.favorite = false;
    }

    /**
     * docId and date are not stored. The second argument is category 2 and the last is category 1.
     * Favourite always starts false.
     */
    public Proverbs(String text,String cat2Val,String docId,String author,String date,String cat1Val)
    {
        this.text = text;
        this.category1 = cat1Val;
        this.category2 = cat2Val;
        this.author = author;
        this.favorite = false;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory1() {
        return category1;
    }

    public String getText() {
        return text;
    }

    public String getCategory2() {
        return category2;
    }

    public void setFavoriteFlag(boolean favFlag)
    {
        this.favorite = favFlag;
    }

    public boolean isFavorite()
    {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
