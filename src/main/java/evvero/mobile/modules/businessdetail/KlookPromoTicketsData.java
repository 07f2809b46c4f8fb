/*
 * Plain public-field holder for one affiliate entry: the three redirect parameters, the widget ids
 * and title, a divider flag, and the promo-code texts.
 */
package evvero.mobile.modules.businessdetail;

public class KlookPromoTicketsData {
  public String k_site;
  public String aid;
  public String aff_adid;

  public String data_wid;
  public String data_adid;
  public String data_actids;
  public String title;
  public boolean horzline;

  public String promo_code;
  public String promo_title;
  public String promo_desc;
  public String promo_redeem;
  public String promo_use;

  public String promo_actids;
}
