/*
 * Builds and wires the filter panel of a player scouting screen out of MenuSelectorArrows rows
 * that already exist in the activity's layout. The constructor only finds each row by id and wraps
 * it in a selector. bindFilters then fills the choice lists, sets ranges and starting values,
 * renders each selector, and attaches click handlers to the Prev and Next views of every min/max
 * pair. Those handlers copy one selector's value into its partner's bound so the min stays at or
 * below the max. getNationality turns the nationality selector's position back into a short code.
 */
package com.dalvavia.ccs;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The selector fields are public, so their values can be read from outside once bindFilters has
 * configured them.
 */
public class PlayersFilters {
    /**
     * Short codes in the same order as the country names given to NationalitySelector in
     * bindFilters, but without the leading All entry. getNationality relies on that offset of one,
     * so adding or reordering a code here needs the same change in the name list.
     */
    public ArrayList<String> nationalities = new ArrayList<String>(Arrays.asList("af", "al", "de", "ad", "ao", "ag", "sa", "dz", "ar", "am", "au", "at", "az", "bs", "bh", "bb", "be", "bm", "by", "bo", "ba", "br", "bg", "bf", "cm", "ca", "cl", "cn", "co", "kp", "kr", "ci", "cr", "hr", "cu", "dk", "ec", "eg", "sv", "ae", "scot", "sk", "si", "es", "us", "ee", "et", "ph", "fi", "fr", "wale", "ge", "gh", "gr", "gt", "ht", "nl", "hn", "hu", "in", "id", "en", "ir", "iq", "ie", "noi", "is", "il", "it", "jm", "jp", "kz", "ke", "kw", "lv", "lb", "ly", "lt", "mk", "my", "ml", "ma", "mx", "md", "mn", "me", "np", "ni", "ng", "no", "pg", "nz", "pk", "pa", "py", "pe", "pl", "pt", "pr", "qa", "cz", "do", "ro", "ru", "sn", "rs", "sg", "sy", "so", "za", "se", "ch", "pf", "th", "tt", "tn", "tr", "ua", "uy", "uz", "ve", "vn"));
    /**
     * Kept for the string lookups and findViewById calls made in bindFilters.
     */
    Activity activity;
    /**
     * List selectors: bindFilters gives each of these three a list whose first entry is
     * R.string.all.
     */
    public MenuSelectorArrows StatusSelector;
    public MenuSelectorArrows PositionSelector;
    public MenuSelectorArrows NationalitySelector;
    /**
     * Min/max pairs for the range filters. bindFilters sets each pair's bounds and couples the two
     * so the min value never passes the max value.
     */
    public MenuSelectorArrows SizeSelectorMin;
    public MenuSelectorArrows SizeSelectorMax;
    public MenuSelectorArrows WeightSelectorMin;
    public MenuSelectorArrows WeightSelectorMax;
    public MenuSelectorArrows PossessionSelectorMin;
    public MenuSelectorArrows PossessionSelectorMax;
    public MenuSelectorArrows HeightSelectorMin;
    public MenuSelectorArrows HeightSelectorMax;
    public MenuSelectorArrows StrengthSelectorMin;
    public MenuSelectorArrows StrengthSelectorMax;
    public MenuSelectorArrows TechniqueSelectorMin;
    public MenuSelectorArrows TechniqueSelectorMax;
    /**
     * This pair uses type 2, and bindFilters gives it no min or limit; its only bounds are the
     * ones the click handlers copy across.
     */
    public MenuSelectorArrows ValueSelectorMin;
    public MenuSelectorArrows ValueSelectorMax;

    /**
     * Value text views inside the size and height rows, found in bindFilters through each row's
     * MenuSelectorValue child.
     */
    TextView MinSizeSelectorValue;
    TextView MaxSizeSelectorValue;
    TextView MinHeightSelectorValue;
    TextView MaxHeightSelectorValue;

    /**
     * The activity's content view must already contain every PlayersScoutFilter row, because each
     * row is found with findViewById and cast to LinearLayout; a missing id hands null to the
     * selector. Only the three list selectors get a label, and the range rows get an empty one.
     * Nothing is rendered here, so bindFilters has to follow.
     */
    public PlayersFilters(Activity act) {
        this.activity = act;
        StatusSelector = new MenuSelectorArrows(act.getString(R.string.squad_status), act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterStatus), false);
        PositionSelector = new MenuSelectorArrows(act.getString(R.string.position), act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterPosition), false);
        NationalitySelector = new MenuSelectorArrows(act.getString(R.string.nationality), act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterNationality), false);
        SizeSelectorMin = new MenuSelectorArrows("", act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterSizeMin), false);
        SizeSelectorMax = new MenuSelectorArrows("", act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterSizeMax), false);
        WeightSelectorMin = new MenuSelectorArrows("", act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterWeightMin), false);
        WeightSelectorMax = new MenuSelectorArrows("", act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterWeightMax), false);
        PossessionSelectorMin = new MenuSelectorArrows("", act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterPossessionMin), false);
        PossessionSelectorMax = new MenuSelectorArrows("", act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterPossessionMax), false);
        HeightSelectorMin = new MenuSelectorArrows("", act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterHeightMin), false);
        HeightSelectorMax = new MenuSelectorArrows("", act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterHeightMax), false);
        StrengthSelectorMin = new MenuSelectorArrows("", act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterStrengthMin), false);
        StrengthSelectorMax = new MenuSelectorArrows("", act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterStrengthMax), false);
        TechniqueSelectorMin = new MenuSelectorArrows("", act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterTechniqueMin), false);
        TechniqueSelectorMax = new MenuSelectorArrows("", act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterTechniqueMax), false);
        ValueSelectorMin = new MenuSelectorArrows("", act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterValueMin), false);
        ValueSelectorMax = new MenuSelectorArrows("", act,(LinearLayout) act.findViewById(R.id.PlayersScoutFilterValueMax), false);
    }

    /**
     * Maps NationalitySelector's position to a code. Value 0 is the All entry and gives an empty
     * string, and value k gives nationalities.get(k - 1), so 1 returns "af" and 3 returns "de". A
     * value above the list size also gives an empty string instead of throwing. Only these two
     * cases are checked, so the value is expected to be non-negative.
     */
    public String getNationality() {
        // Uses size < value rather than <=, because a value equal to the size still maps to the
        // last code at index size - 1.
        if(this.NationalitySelector.value == 0 || this.nationalities.size() < this.NationalitySelector.value) {
            return "";
        } else {
            return this.nationalities.get(this.NationalitySelector.value -1);
        }
    }

    /**
     * Must run after the constructor, once every selector exists. Each selector is configured
     * before its render call so that the first draw uses the new list or range. Running it again
     * resets the range selectors' bounds and starting values. It also replaces their click
     * listeners, because a View keeps only one OnClickListener.
     */
    public void bindFilters() {

        // The status list starts with All. Its value is not set here, so the selector keeps
        // whatever value it already holds.
        this.StatusSelector.setValues(new ArrayList<String>(Arrays.asList(
                this.activity.getString(R.string.all),
                this.activity.getString(R.string.unknown),
                this.activity.getString(R.string.key_player),
                this.activity.getString(R.string.rotation_player),
                this.activity.getString(R.string.reserve_player),
                this.activity.getString(R.string.transferable_player)
        )));
        this.StatusSelector.render();

        // The names follow the order of the nationalities field, with All added at index 0. This
        // is the offset of one that getNationality undoes.
        this.NationalitySelector.setValues(new ArrayList<String>(Arrays.asList(
                this.activity.getString(R.string.all),
                this.activity.getString(R.string.country_af),
                this.activity.getString(R.string.country_al),
                this.activity.getString(R.string.country_de),
                this.activity.getString(R.string.country_ad),
                this.activity.getString(R.string.country_ao),
                this.activity.getString(R.string.country_ag),
                this.activity.getString(R.string.country_sa),
                this.activity.getString(R.string.country_dz),
                this.activity.getString(R.string.country_ar),
                this.activity.getString(R.string.country_am),
                this.activity.getString(R.string.country_au),
                this.activity.getString(R.string.country_at),
                this.activity.getString(R.string.country_az),
                this.activity.getString(R.string.country_bs),
                this.activity.getString(R.string.country_bh),
                this.activity.getString(R.string.country_bb),
                this.activity.getString(R.string.country_be),
                this.activity.getString(R.string.country_bm),
                this.activity.getString(R.string.country_by),
                this.activity.getString(R.string.country_bo),
                this.activity.getString(R.string.country_ba),
                this.activity.getString(R.string.country_br),
                this.activity.getString(R.string.country_bg),
                this.activity.getString(R.string.country_bf),
                this.activity.getString(R.string.country_cm),
                this.activity.getString(R.string.country_ca),
                this.activity.getString(R.string.country_cl),
                this.activity.getString(R.string.country_cn),
                this.activity.getString(R.string.country_co),
                this.activity.getString(R.string.country_kp),
                this.activity.getString(R.string.country_kr),
                this.activity.getString(R.string.country_ci),
                this.activity.getString(R.string.country_cr),
                this.activity.getString(R.string.country_hr),
                this.activity.getString(R.string.country_cu),
                this.activity.getString(R.string.country_dk),
                this.activity.getString(R.string.country_ec),
                this.activity.getString(R.string.country_eg),
                this.activity.getString(R.string.country_sv),
                this.activity.getString(R.string.country_ae),
                this.activity.getString(R.string.country_scot),
                this.activity.getString(R.string.country_sk),
                this.activity.getString(R.string.country_si),
                this.activity.getString(R.string.country_es),
                this.activity.getString(R.string.country_us),
                this.activity.getString(R.string.country_ee),
                this.activity.getString(R.string.country_et),
                this.activity.getString(R.string.country_ph),
                this.activity.getString(R.string.country_fi),
                this.activity.getString(R.string.country_fr),
                this.activity.getString(R.string.country_wale),
                this.activity.getString(R.string.country_ge),
                this.activity.getString(R.string.country_gh),
                this.activity.getString(R.string.country_gr),
                this.activity.getString(R.string.country_gt),
                this.activity.getString(R.string.country_ht),
                this.activity.getString(R.string.country_nl),
                this.activity.getString(R.string.country_hn),
                this.activity.getString(R.string.country_hu),
                this.activity.getString(R.string.country_in),
                this.activity.getString(R.string.country_id),
                this.activity.getString(R.string.country_en),
                this.activity.getString(R.string.country_ir),
                this.activity.getString(R.string.country_iq),
                this.activity.getString(R.string.country_ie),
                this.activity.getString(R.string.country_noi),
                this.activity.getString(R.string.country_is),
                this.activity.getString(R.string.country_il),
                this.activity.getString(R.string.country_it),
                this.activity.getString(R.string.country_jm),
                this.activity.getString(R.string.country_jp),
                this.activity.getString(R.string.country_kz),
                this.activity.getString(R.string.country_ke),
                this.activity.getString(R.string.country_kw),
                this.activity.getString(R.string.country_lv),
                this.activity.getString(R.string.country_lb),
                this.activity.getString(R.string.country_ly),
                this.activity.getString(R.string.country_lt),
                this.activity.getString(R.string.country_mk),
                this.activity.getString(R.string.country_my),
                this.activity.getString(R.string.country_ml),
                this.activity.getString(R.string.country_ma),
                this.activity.getString(R.string.country_mx),
                this.activity.getString(R.string.country_md),
                this.activity.getString(R.string.country_mn),
                this.activity.getString(R.string.country_me),
                this.activity.getString(R.string.country_np),
                this.activity.getString(R.string.country_ni),
                this.activity.getString(R.string.country_ng),
                this.activity.getString(R.string.country_no),
                this.activity.getString(R.string.country_pg),
                this.activity.getString(R.string.country_nz),
                this.activity.getString(R.string.country_pk),
                this.activity.getString(R.string.country_pa),
                this.activity.getString(R.string.country_py),
                this.activity.getString(R.string.country_pe),
                this.activity.getString(R.string.country_pl),
                this.activity.getString(R.string.country_pt),
                this.activity.getString(R.string.country_pr),
                this.activity.getString(R.string.country_qa),
                this.activity.getString(R.string.country_cz),
                this.activity.getString(R.string.country_do),
                this.activity.getString(R.string.country_ro),
                this.activity.getString(R.string.country_ru),
                this.activity.getString(R.string.country_sn),
                this.activity.getString(R.string.country_rs),
                this.activity.getString(R.string.country_sg),
                this.activity.getString(R.string.country_sy),
                this.activity.getString(R.string.country_so),
                this.activity.getString(R.string.country_za),
                this.activity.getString(R.string.country_se),
                this.activity.getString(R.string.country_ch),
                this.activity.getString(R.string.country_pf),
                this.activity.getString(R.string.country_th),
                this.activity.getString(R.string.country_tt),
                this.activity.getString(R.string.country_tn),
                this.activity.getString(R.string.country_tr),
                this.activity.getString(R.string.country_ua),
                this.activity.getString(R.string.country_uy),
                this.activity.getString(R.string.country_uz),
                this.activity.getString(R.string.country_ve),
                this.activity.getString(R.string.country_vn)
        )));
        this.NationalitySelector.render();


        // The position choices are All plus R.string.pl and R.string.gk. Unlike the other list
        // selectors, this value is forced back to 0 before rendering, so every bind starts on All.
        this.PositionSelector.setValues(new ArrayList<String>(Arrays.asList(
                this.activity.getString(R.string.all),
                this.activity.getString(R.string.pl),
                this.activity.getString(R.string.gk)
        )));
        this.PositionSelector.value = 0;
        this.PositionSelector.render();


        // The size range runs from 25 to 36. The min selector starts at the bottom and the max at
        // the top, so the first filter covers the whole span. decimal is set to 1 only for the
        // size and height pairs.
        this.SizeSelectorMin.type = 1;
        this.SizeSelectorMin.min = 25;
        this.SizeSelectorMin.limit = 36;
        this.SizeSelectorMin.value = 25;
        this.SizeSelectorMin.decimal = 1;
        this.SizeSelectorMin.render();
        this.SizeSelectorMax.type = 1;
        this.SizeSelectorMax.min = 25;
        this.SizeSelectorMax.limit = 36;
        this.SizeSelectorMax.value = 36;
        this.SizeSelectorMax.decimal = 1;
        this.SizeSelectorMax.render();
        // Links the pair in both directions so each selector holds a reference to its partner.
        this.SizeSelectorMin.relatedMax = this.SizeSelectorMax;
        this.SizeSelectorMax.relatedMin = this.SizeSelectorMin;
        // The lookup goes through the row first because every row has its own child with the
        // shared id MenuSelectorValue. Searching the activity for that id alone would return only
        // the first match.
        this.MinSizeSelectorValue = (TextView) this.activity.findViewById(R.id.PlayersScoutFilterSizeMin).findViewById(R.id.MenuSelectorValue);
        this.MaxSizeSelectorValue = (TextView) this.activity.findViewById(R.id.PlayersScoutFilterSizeMax).findViewById(R.id.MenuSelectorValue);

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterSizeMin).findViewById(R.id.MenuSelectorPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A View holds only one click listener, so this replaces any listener set earlier
                // on the Prev view. That is why the handler calls actionPrev itself before it
                // adjusts the partner.
                SizeSelectorMin.actionPrev();
                // Copies the min value into the max selector's lower bound after the step, not
                // before, so the bound follows the value just chosen. For example, if the step
                // leaves the min at 29 instead of 30, the max may also go down to 29.
                SizeSelectorMax.min = SizeSelectorMin.value;
                // Raises the max when it now sits below its new bound, so the pair never crosses.
                if (SizeSelectorMax.value < SizeSelectorMax.min) {
                    SizeSelectorMax.value = SizeSelectorMax.min;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterSizeMin).findViewById(R.id.MenuSelectorNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with min and max both at 30, if the step leaves the min at 31, the
                // max's bound becomes 31. Since 30 < 31, the max value moves to 31 as well.
                SizeSelectorMin.actionNext();
                SizeSelectorMax.min = SizeSelectorMin.value;
                if (SizeSelectorMax.value < SizeSelectorMax.min) {
                    SizeSelectorMax.value = SizeSelectorMax.min;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterSizeMax).findViewById(R.id.MenuSelectorPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the min handlers: the max value becomes the min selector's upper
                // limit, so lowering the max also lowers how far the min may go.
                SizeSelectorMax.actionPrev();
                SizeSelectorMin.limit = SizeSelectorMax.value;
                // Example: with the min at 33 and the max stepped down to 32, the limit becomes
                // 32. Since 33 > 32, the min value is pulled down to 32.
                if (SizeSelectorMin.value > SizeSelectorMin.limit) {
                    SizeSelectorMin.value = SizeSelectorMin.limit;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterSizeMax).findViewById(R.id.MenuSelectorNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising the max widens the min's limit again, for example to 34 after a step up
                // from 32. The clamp below fires only when the min already sits above the new
                // limit.
                SizeSelectorMax.actionNext();
                SizeSelectorMin.limit = SizeSelectorMax.value;
                if (SizeSelectorMin.value > SizeSelectorMin.limit) {
                    SizeSelectorMin.value = SizeSelectorMin.limit;
                }
            }
        });



        // The height range is 8 to 12. It uses the same start as the size pair, min at the bottom
        // and max at the top, with decimal set to 1.
        this.HeightSelectorMin.type = 1;
        this.HeightSelectorMin.min = 8;
        this.HeightSelectorMin.limit = 12;
        this.HeightSelectorMin.value = 8;
        this.HeightSelectorMin.decimal = 1;
        this.HeightSelectorMin.render();
        this.HeightSelectorMax.type = 1;
        this.HeightSelectorMax.min = 8;
        this.HeightSelectorMax.limit = 12;
        this.HeightSelectorMax.value = 12;
        this.HeightSelectorMax.decimal = 1;
        this.HeightSelectorMax.render();
        this.HeightSelectorMin.relatedMax = this.HeightSelectorMax;
        this.HeightSelectorMax.relatedMin = this.HeightSelectorMin;
        // Uses the same row-scoped lookup as the size text views, for the same reason.
        this.MinHeightSelectorValue = (TextView) this.activity.findViewById(R.id.PlayersScoutFilterHeightMin).findViewById(R.id.MenuSelectorValue);
        this.MaxHeightSelectorValue = (TextView) this.activity.findViewById(R.id.PlayersScoutFilterHeightMax).findViewById(R.id.MenuSelectorValue);

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterHeightMin).findViewById(R.id.MenuSelectorPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The height handlers follow the size pattern. If the min is stepped to 10, the
                // max's lower bound becomes 10, and a max of 9 is raised to 10.
                HeightSelectorMin.actionPrev();
                HeightSelectorMax.min = HeightSelectorMin.value;
                if (HeightSelectorMax.value < HeightSelectorMax.min) {
                    HeightSelectorMax.value = HeightSelectorMax.min;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterHeightMin).findViewById(R.id.MenuSelectorNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next on the min can push the max up. For example, a min stepped to 12 with the
                // max at 11 leaves both at 12, the top of the 8 to 12 span.
                HeightSelectorMin.actionNext();
                HeightSelectorMax.min = HeightSelectorMin.value;
                if (HeightSelectorMax.value < HeightSelectorMax.min) {
                    HeightSelectorMax.value = HeightSelectorMax.min;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterHeightMax).findViewById(R.id.MenuSelectorPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowering the max to 9 sets the min's limit to 9, so a min of 10 falls to 9.
                HeightSelectorMax.actionPrev();
                HeightSelectorMin.limit = HeightSelectorMax.value;
                if (HeightSelectorMin.value > HeightSelectorMin.limit) {
                    HeightSelectorMin.value = HeightSelectorMin.limit;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterHeightMax).findViewById(R.id.MenuSelectorNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping the max up only relaxes the min's limit, and the value changes only if
                // the min is already above it.
                HeightSelectorMax.actionNext();
                HeightSelectorMin.limit = HeightSelectorMax.value;
                if (HeightSelectorMin.value > HeightSelectorMin.limit) {
                    HeightSelectorMin.value = HeightSelectorMin.limit;
                }
            }
        });


        // The weight, strength, technique and possession pairs all use the range 1 to 5 with no
        // decimal setting. Each starts with the min at 1 and the max at 5.
        this.WeightSelectorMin.type = 1;
        this.WeightSelectorMin.min = 1;
        this.WeightSelectorMin.limit = 5;
        this.WeightSelectorMin.value = 1;
        this.WeightSelectorMin.render();
        this.WeightSelectorMax.type = 1;
        this.WeightSelectorMax.min = 1;
        this.WeightSelectorMax.limit = 5;
        this.WeightSelectorMax.value = 5;
        this.WeightSelectorMax.render();
        this.WeightSelectorMin.relatedMax = this.WeightSelectorMax;
        this.WeightSelectorMax.relatedMin = this.WeightSelectorMin;

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterWeightMin).findViewById(R.id.MenuSelectorPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the same ordering rule as the size pair within 1 to 5. For example, a min
                // stepped to 4 sets the max's bound to 4 and lifts a max of 3 up to 4.
                WeightSelectorMin.actionPrev();
                WeightSelectorMax.min = WeightSelectorMin.value;
                if (WeightSelectorMax.value < WeightSelectorMax.min) {
                    WeightSelectorMax.value = WeightSelectorMax.min;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterWeightMin).findViewById(R.id.MenuSelectorNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads WeightSelectorMin.value only after actionNext, so the bound copied to the
                // max is the value the step produced.
                WeightSelectorMin.actionNext();
                WeightSelectorMax.min = WeightSelectorMin.value;
                if (WeightSelectorMax.value < WeightSelectorMax.min) {
                    WeightSelectorMax.value = WeightSelectorMax.min;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterWeightMax).findViewById(R.id.MenuSelectorPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A max stepped to 2 caps the min at 2, which pulls a min of 3 down to 2.
                WeightSelectorMax.actionPrev();
                WeightSelectorMin.limit = WeightSelectorMax.value;
                if (WeightSelectorMin.value > WeightSelectorMin.limit) {
                    WeightSelectorMin.value = WeightSelectorMin.limit;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterWeightMax).findViewById(R.id.MenuSelectorNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising the weight max copies the new value into the min's limit. This undoes
                // earlier caps from Prev presses on the max.
                WeightSelectorMax.actionNext();
                WeightSelectorMin.limit = WeightSelectorMax.value;
                if (WeightSelectorMin.value > WeightSelectorMin.limit) {
                    WeightSelectorMin.value = WeightSelectorMin.limit;
                }
            }
        });



        // The strength pair reuses the weight settings and handler pattern; only the layout ids
        // differ.
        this.StrengthSelectorMin.type = 1;
        this.StrengthSelectorMin.min = 1;
        this.StrengthSelectorMin.limit = 5;
        this.StrengthSelectorMin.value = 1;
        this.StrengthSelectorMin.render();
        this.StrengthSelectorMax.type = 1;
        this.StrengthSelectorMax.min = 1;
        this.StrengthSelectorMax.limit = 5;
        this.StrengthSelectorMax.value = 5;
        this.StrengthSelectorMax.render();
        this.StrengthSelectorMin.relatedMax = this.StrengthSelectorMax;
        this.StrengthSelectorMax.relatedMin = this.StrengthSelectorMin;

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterStrengthMin).findViewById(R.id.MenuSelectorPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowering the strength min also lowers the max's lower bound, so the max can step
                // down further afterwards.
                StrengthSelectorMin.actionPrev();
                StrengthSelectorMax.min = StrengthSelectorMin.value;
                if (StrengthSelectorMax.value < StrengthSelectorMax.min) {
                    StrengthSelectorMax.value = StrengthSelectorMax.min;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterStrengthMin).findViewById(R.id.MenuSelectorNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the min reaches 5, the max's bound becomes 5 and the max is forced to 5,
                // leaving a range of a single value.
                StrengthSelectorMin.actionNext();
                StrengthSelectorMax.min = StrengthSelectorMin.value;
                if (StrengthSelectorMax.value < StrengthSelectorMax.min) {
                    StrengthSelectorMax.value = StrengthSelectorMax.min;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterStrengthMax).findViewById(R.id.MenuSelectorPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A max stepped to 1 sets the min's limit to 1, the lowest value in the range, so
                // the min is forced to 1 as well.
                StrengthSelectorMax.actionPrev();
                StrengthSelectorMin.limit = StrengthSelectorMax.value;
                if (StrengthSelectorMin.value > StrengthSelectorMin.limit) {
                    StrengthSelectorMin.value = StrengthSelectorMin.limit;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterStrengthMax).findViewById(R.id.MenuSelectorNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping the strength max up lets the min climb again, up to the new max value.
                StrengthSelectorMax.actionNext();
                StrengthSelectorMin.limit = StrengthSelectorMax.value;
                if (StrengthSelectorMin.value > StrengthSelectorMin.limit) {
                    StrengthSelectorMin.value = StrengthSelectorMin.limit;
                }
            }
        });



        // The technique pair uses the same 1 to 5 range and starting values as weight and
        // strength.
        this.TechniqueSelectorMin.type = 1;
        this.TechniqueSelectorMin.min = 1;
        this.TechniqueSelectorMin.limit = 5;
        this.TechniqueSelectorMin.value = 1;
        this.TechniqueSelectorMin.render();
        this.TechniqueSelectorMax.type = 1;
        this.TechniqueSelectorMax.min = 1;
        this.TechniqueSelectorMax.limit = 5;
        this.TechniqueSelectorMax.value = 5;
        this.TechniqueSelectorMax.render();
        this.TechniqueSelectorMin.relatedMax = this.TechniqueSelectorMax;
        this.TechniqueSelectorMax.relatedMin = this.TechniqueSelectorMin;

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterTechniqueMin).findViewById(R.id.MenuSelectorPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The max's lower bound follows the technique min on every press. Lowering the min
                // therefore also lets the max go lower again.
                TechniqueSelectorMin.actionPrev();
                TechniqueSelectorMax.min = TechniqueSelectorMin.value;
                if (TechniqueSelectorMax.value < TechniqueSelectorMax.min) {
                    TechniqueSelectorMax.value = TechniqueSelectorMax.min;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterTechniqueMin).findViewById(R.id.MenuSelectorNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A step that takes the technique min above the max drags the max up to the same
                // value.
                TechniqueSelectorMin.actionNext();
                TechniqueSelectorMax.min = TechniqueSelectorMin.value;
                if (TechniqueSelectorMax.value < TechniqueSelectorMax.min) {
                    TechniqueSelectorMax.value = TechniqueSelectorMax.min;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterTechniqueMax).findViewById(R.id.MenuSelectorPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After each press, the technique min's upper limit follows the max value.
                TechniqueSelectorMax.actionPrev();
                TechniqueSelectorMin.limit = TechniqueSelectorMax.value;
                if (TechniqueSelectorMin.value > TechniqueSelectorMin.limit) {
                    TechniqueSelectorMin.value = TechniqueSelectorMin.limit;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterTechniqueMax).findViewById(R.id.MenuSelectorNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving the max up raises the min's limit without changing the min's value.
                TechniqueSelectorMax.actionNext();
                TechniqueSelectorMin.limit = TechniqueSelectorMax.value;
                if (TechniqueSelectorMin.value > TechniqueSelectorMin.limit) {
                    TechniqueSelectorMin.value = TechniqueSelectorMin.limit;
                }
            }
        });


        // The possession pair repeats the 1 to 5 setup on the PlayersScoutFilterPossession rows.
        this.PossessionSelectorMin.type = 1;
        this.PossessionSelectorMin.min = 1;
        this.PossessionSelectorMin.limit = 5;
        this.PossessionSelectorMin.value = 1;
        this.PossessionSelectorMin.render();
        this.PossessionSelectorMax.type = 1;
        this.PossessionSelectorMax.min = 1;
        this.PossessionSelectorMax.limit = 5;
        this.PossessionSelectorMax.value = 5;
        this.PossessionSelectorMax.render();
        this.PossessionSelectorMin.relatedMax = this.PossessionSelectorMax;
        this.PossessionSelectorMax.relatedMin = this.PossessionSelectorMin;

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterPossessionMin).findViewById(R.id.MenuSelectorPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A possession min step moves the max's lower bound to the new min value.
                PossessionSelectorMin.actionPrev();
                PossessionSelectorMax.min = PossessionSelectorMin.value;
                if (PossessionSelectorMax.value < PossessionSelectorMax.min) {
                    PossessionSelectorMax.value = PossessionSelectorMax.min;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterPossessionMin).findViewById(R.id.MenuSelectorNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a min stepped to 3 with the max at 2 lifts the max to 3.
                PossessionSelectorMin.actionNext();
                PossessionSelectorMax.min = PossessionSelectorMin.value;
                if (PossessionSelectorMax.value < PossessionSelectorMax.min) {
                    PossessionSelectorMax.value = PossessionSelectorMax.min;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterPossessionMax).findViewById(R.id.MenuSelectorPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A possession max step caps the min at the new max value.
                PossessionSelectorMax.actionPrev();
                PossessionSelectorMin.limit = PossessionSelectorMax.value;
                if (PossessionSelectorMin.value > PossessionSelectorMin.limit) {
                    PossessionSelectorMin.value = PossessionSelectorMin.limit;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterPossessionMax).findViewById(R.id.MenuSelectorNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising the possession max lifts the min's cap to match.
                PossessionSelectorMax.actionNext();
                PossessionSelectorMin.limit = PossessionSelectorMax.value;
                if (PossessionSelectorMin.value > PossessionSelectorMin.limit) {
                    PossessionSelectorMin.value = PossessionSelectorMin.limit;
                }
            }
        });


        // The value pair uses type 2, with both sides starting at 0, emptyValue "0" and correction
        // 100. No min or limit is set here, so until a click copies a bound across, each side has
        // only the bounds its own fields already hold.
        this.ValueSelectorMin.type = 2;
        this.ValueSelectorMin.value = 0;
        this.ValueSelectorMin.emptyValue = "0";
        this.ValueSelectorMin.correction = 100;
        this.ValueSelectorMin.render();
        this.ValueSelectorMax.type = 2;
        this.ValueSelectorMax.value = 0;
        this.ValueSelectorMax.emptyValue = "0";
        this.ValueSelectorMax.correction = 100;
        this.ValueSelectorMax.render();
        // Linked like the other pairs. Both sides start at 0, so the first step on either side
        // sets the partner's bound from that step's result.
        this.ValueSelectorMin.relatedMax = this.ValueSelectorMax;
        this.ValueSelectorMax.relatedMin = this.ValueSelectorMin;

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterValueMin).findViewById(R.id.MenuSelectorPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from 0 and 0, a min step copies the min's new value into the max's
                // lower bound. A max that is still below it is lifted to match.
                ValueSelectorMin.actionPrev();
                ValueSelectorMax.min = ValueSelectorMin.value;
                if (ValueSelectorMax.value < ValueSelectorMax.min) {
                    ValueSelectorMax.value = ValueSelectorMax.min;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterValueMin).findViewById(R.id.MenuSelectorNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each Next press on the value min keeps the max at or above it by the same
                // copy-then-clamp step.
                ValueSelectorMin.actionNext();
                ValueSelectorMax.min = ValueSelectorMin.value;
                if (ValueSelectorMax.value < ValueSelectorMax.min) {
                    ValueSelectorMax.value = ValueSelectorMax.min;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterValueMax).findViewById(R.id.MenuSelectorPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A max step sets the min's upper limit to the max value, so a min above the new
                // max is pulled down to it.
                ValueSelectorMax.actionPrev();
                ValueSelectorMin.limit = ValueSelectorMax.value;
                if (ValueSelectorMin.value > ValueSelectorMin.limit) {
                    ValueSelectorMin.value = ValueSelectorMin.limit;
                }
            }
        });

        ((LinearLayout) this.activity.findViewById(R.id.PlayersScoutFilterValueMax).findViewById(R.id.MenuSelectorNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completes the two-way coupling of the value pair: min steps move the max's lower
                // bound, and max steps move the min's upper limit.
                ValueSelectorMax.actionNext();
                ValueSelectorMin.limit = ValueSelectorMax.value;
                if (ValueSelectorMin.value > ValueSelectorMin.limit) {
                    ValueSelectorMin.value = ValueSelectorMin.limit;
                }
            }
        });
    }
}
