/*
 * Describes the geography of one election as lists of zones at four levels: countries,
 * departments, regions and towns. Each zone carries its name, slug, type, code, population and
 * postal codes. A zone can be matched against a typed postal-code prefix and printed as a label
 * that leads with its first postal code.
 */
package com.zenlano.lib.objects;

import android.util.Log;

import java.util.List;

public class ElectionLocalization {
	public final static String TAG = ElectionLocalization.class.getSimpleName();

	public String createdAt;
	public String year;
	public String type;
	public List<Zone> countries;
	public List<Zone> departments;
	public List<Zone> regions;
	public List<Zone> towns;

	public static class Zone {
		public String name;
		public String slug;
		public int type;
		public String inseeCode;
		public Long population;
		public List<PostalCode> postalCodes;

		public Zone() {
		}

		public Zone(String name, String slug, int type, String inseeCode, Long population, List<PostalCode> postalCodes) {
			this.name = name;
			this.slug = slug;
			this.type = type;
			this.inseeCode = inseeCode;
			this.population = population;
			this.postalCodes = postalCodes;
		}

		/**
		 * Matches by prefix, so the query "75" matches the code "75011"; a zone with no postal
		 * codes never matches.
		 */
		public boolean containsPostalCode(String query) {
			if (postalCodes != null && !postalCodes.isEmpty()) {
				for (PostalCode code : postalCodes) {
					if (code.code.startsWith(query)) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public String toString() {
			// With codes [75001, 75002] and the name Paris, this gives "75001 - Paris"; with no
			// codes it gives the bare name.
			String libelle = name;
			if (postalCodes != null && !postalCodes.isEmpty()) {
				libelle = postalCodes.get(0).code + " - " + name;
			}
			return libelle;
		}

		/**
		 * The returned zone shares this zone's postalCodes list, so changing that list through
		 * either zone shows in both.
		 */
		@Override
		public Object clone() {
			try {
				super.clone();
			} catch (CloneNotSupportedException e) {
				Log.e(TAG, "clone: ", e);
			}
			return new Zone(name, slug, type, inseeCode, population, postalCodes);
		}
	}

	public static class PostalCode {
		public String code;
	}
}
