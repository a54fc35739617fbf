/*
 * Models the election history of one zone as a tree of Android Parcelable objects. The root holds
 * a zone, a list of election years and display config; each year holds ballots (rounds), each
 * ballot a statistics block, and each block a list of candidates with their vote and party. Every
 * class writes its fields in a fixed order, and its Parcel constructor reads them back in that
 * same order. Nested objects are written inline by calling the child's writeToParcel and are read
 * back through the child's CREATOR. Missing numbers cross the parcel as -1; some fields turn that
 * back into null and others keep -1.
 */
package com.zenlano.lib.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The no-argument constructor fills the strings with "" and creates an empty zone and config,
 * because writeToParcel calls into both and would fail on null.
 */
public class ElectionResults implements Parcelable {
	public final static String TAG = ElectionResults.class.getSimpleName();

	public String slug;
	public String inseeCode;
	public int type;
	public ElectionZone zone;
	/**
	 * Created at the declaration so that readTypedList in the Parcel constructor has a non-null
	 * list to append to.
	 */
	public List<ElectionYear> elections = new ArrayList<>();
	public ElectionConfig config;

	public ElectionResults() {
		slug = "";
		inseeCode = "";
		zone = new ElectionZone();
		config = new ElectionConfig();
	}

	/**
	 * Reads slug, inseeCode, type, zone, elections and config in exactly the order writeToParcel
	 * writes them; changing one side without the other throws every later field out of line.
	 */
	public ElectionResults(Parcel in) {
		slug = in.readString();
		inseeCode = in.readString();
		type = in.readInt();
		zone = ElectionZone.CREATOR.createFromParcel(in);
		in.readTypedList(elections, ElectionYear.CREATOR);
		config = ElectionConfig.CREATOR.createFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(slug);
		out.writeString(inseeCode);
		out.writeInt(type);
		zone.writeToParcel(out, flags);
		out.writeTypedList(elections);
		config.writeToParcel(out, flags);
	}

	@Override
	public String toString() {
		return "ElectionResults{" +
				"slug='" + slug + '\'' +
				", inseeCode='" + inseeCode + '\'' +
				", type=" + type +
				", zone=" + zone +
				", elections=" + elections +
				", config=" + config +
				'}';
	}

	/**
	 * Gives the index of the last ballot of the first election: two ballots give 1. With no
	 * elections or no ballots it gives 0, the same as for a single ballot.
	 */
	public int getLastBallotNb() {
		return elections != null && !elections.isEmpty() && elections.get(0).ballots != null && !elections.get(0).ballots.isEmpty()
				? elections.get(0).ballots.size() - 1 : 0;
	}
	/**
	 * Counts the ballots of the first election only, e.g. 2 for a two-round vote, and gives 0 when
	 * nothing is loaded; whenever ballots exist it equals getLastBallotNb() + 1.
	 */
	public int getRoundNb() {
		return elections != null && !elections.isEmpty() && elections.get(0).ballots != null && !elections.get(0).ballots.isEmpty()
				? elections.get(0).ballots.size(): 0;
	}

	/**
	 * Android calls this creator to rebuild a results tree from a parcel and to allocate typed
	 * arrays of it.
	 */
	public static final Parcelable.Creator<ElectionResults> CREATOR = new Parcelable.Creator<ElectionResults>() {
		public ElectionResults createFromParcel(Parcel in) {
			return new ElectionResults(in);
		}

		public ElectionResults[] newArray(int size) {
			return new ElectionResults[size];
		}
	};

	/**
	 * Summary of the zone the results belong to; the no-argument constructor leaves type at 0 and
	 * active at false.
	 */
	public static class ElectionZone implements Parcelable {
		public String name;
		public String slug;
		public String inseeCode;
		public int type;
		public boolean active;

		public ElectionZone() {
			this.name = "";
			this.slug = "";
			this.inseeCode = "";
			this.active = false;
		}

		/**
		 * Reads name, slug, inseeCode, type and active in the same order writeToParcel writes
		 * them.
		 */
		public ElectionZone(Parcel in) {
			this.name = in.readString();
			this.slug = in.readString();
			this.inseeCode = in.readString();
			this.type = in.readInt();
			// The flag travels as an int written as 1 or 0, and any value other than 1 reads back
			// as false.
			this.active = in.readInt() == 1;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(name);
			out.writeString(slug);
			out.writeString(inseeCode);
			out.writeInt(type);
			out.writeInt(active ? 1 : 0);
		}

		@Override
		public String toString() {
			return "ElectionZone{" +
					"name='" + name + '\'' +
					", slug='" + slug + '\'' +
					", inseeCode='" + inseeCode + '\'' +
					", type=" + type +
					", active=" + active +
					'}';
		}

		public static final Parcelable.Creator<ElectionZone> CREATOR = new Parcelable.Creator<ElectionZone>() {
			public ElectionZone createFromParcel(Parcel in) {
				return new ElectionZone(in);
			}

			public ElectionZone[] newArray(int size) {
				return new ElectionZone[size];
			}
		};
	}

	/**
	 * One election, holding its ballots in the order the data gave them; the list is created at
	 * the declaration so that readTypedList can fill it.
	 */
	public static class ElectionYear implements Parcelable {
		public String year;
		public String name;
		public String slug;
		public List<ElectionBallot> ballots = new ArrayList<>();

		public ElectionYear() {
			this.year = "";
			this.name = "";
			this.slug = "";
		}

		/**
		 * Reads year, name and slug, then the ballots list, in the same order writeToParcel writes
		 * them.
		 */
		public ElectionYear(Parcel in) {
			this.year = in.readString();
			this.name = in.readString();
			this.slug = in.readString();
			in.readTypedList(ballots, ElectionBallot.CREATOR);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(year);
			out.writeString(name);
			out.writeString(slug);
			out.writeTypedList(ballots);
		}

		@Override
		public String toString() {
			return "ElectionYear{" +
					"year='" + year + '\'' +
					", name='" + name + '\'' +
					", slug='" + slug + '\'' +
					", ballots=" + ballots +
					'}';
		}

		public static final Parcelable.Creator<ElectionYear> CREATOR = new Parcelable.Creator<ElectionYear>() {
			public ElectionYear createFromParcel(Parcel in) {
				return new ElectionYear(in);
			}

			public ElectionYear[] newArray(int size) {
				return new ElectionYear[size];
			}
		};
	}

	/**
	 * One round of voting; compareTo orders ballots by ascending round number, so sorting puts
	 * round 1 before round 2.
	 */
	public static class ElectionBallot implements Parcelable, Comparable<ElectionBallot> {
		public String date;
		public int round;
		public ElectionStat result;

		public ElectionBallot() {
			this.date = "";
			this.result = new ElectionStat();
		}

		/**
		 * Reads date and round, then the statistics inline through ElectionStat.CREATOR, to match
		 * the direct call in writeToParcel.
		 */
		public ElectionBallot(Parcel in) {
			this.date = in.readString();
			this.round = in.readInt();
			this.result = ElectionStat.CREATOR.createFromParcel(in);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(date);
			out.writeInt(round);
			// result must not be null here; both constructors set it.
			result.writeToParcel(out, flags);
		}

		/**
		 * Compares round, date and result, and ElectionStat keeps Object's equals, so two ballots
		 * are equal only when they hold the same statistics instance.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ElectionBallot that = (ElectionBallot) o;

			if (round != that.round) return false;
			if (date != null ? !date.equals(that.date) : that.date != null) return false;
			return result != null ? result.equals(that.result) : that.result == null;

		}

		/**
		 * Combines the same three fields as equals with the multiplier 31, so equal ballots get
		 * equal hashes.
		 */
		@Override
		public int hashCode() {
			int result1 = date != null ? date.hashCode() : 0;
			result1 = 31 * result1 + round;
			result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
			return result1;
		}

		@Override
		public String toString() {
			return "ElectionBallot{" +
					"date='" + date + '\'' +
					", round=" + round +
					", result=" + result +
					'}';
		}

		@Override
		public int compareTo(@NonNull ElectionBallot o) {
			// A negative result means this ballot comes first: round 1 against round 2 gives -1.
			return round- o.round;
		}

		public static final Parcelable.Creator<ElectionBallot> CREATOR = new Parcelable.Creator<ElectionBallot>() {
			public ElectionBallot createFromParcel(Parcel in) {
				return new ElectionBallot(in);
			}

			public ElectionBallot[] newArray(int size) {
				return new ElectionBallot[size];
			}
		};
	}

	/**
	 * Turnout figures for one ballot. Counts are Long and ratios are Float so that an absent value
	 * can be null, and candidatures holds each candidate's result.
	 */
	public static class ElectionStat implements Parcelable {
		public Long registeredNumber;
		public Long votedNumber;
		public Float votedByRegisteredRatio;
		public Long abstainedNumber;
		public Float abstainedByRegisteredRatio;
		public Long blankNumber;
		public Float blankByVotedRatio;
		public Long nullNumber;
		public Float nullByVotedRatio;
		public Long blankAndNullNumber;
		public Float blankAndNullByVotedRatio;
		public Long validNumber;
		public Float validByVotedRatio;
		public Float validByRegisteredRatio;

		/**
		 * Created at the declaration so that readTypedList in the Parcel constructor can fill it.
		 */
		public List<ElectionCandidat> candidatures = new ArrayList<>();

		/**
		 * Only the blank, null and blank-and-null figures start at -1, the value these fields keep
		 * after a parcel round trip; all the other counts and ratios stay null.
		 */
		public ElectionStat() {
			blankAndNullNumber = -1L;
			blankAndNullByVotedRatio = -1f;
			blankNumber = -1L;
			blankByVotedRatio = -1f;
			nullNumber = -1L;
			nullByVotedRatio = -1f;
		}

		/**
		 * Reads in this order: registered, voted, voted ratio, abstained, abstained ratio, the
		 * blank-and-null pair, the blank pair, the null pair, valid, the two valid ratios, then
		 * the candidates. writeToParcel must keep the same order.
		 */
		public ElectionStat(Parcel in) {
			registeredNumber = longOrNull(in.readLong());
			votedNumber = longOrNull(in.readLong());
			votedByRegisteredRatio = floatOrNull(in.readFloat());
			abstainedNumber = longOrNull(in.readLong());
			abstainedByRegisteredRatio = floatOrNull(in.readFloat());
			// These six are read raw, without the null helpers, so a missing figure arrives as -1
			// and not as null.
			blankAndNullNumber = in.readLong();
			blankAndNullByVotedRatio = in.readFloat();
            blankNumber = in.readLong();
            blankByVotedRatio = in.readFloat();
            nullNumber = in.readLong();
            nullByVotedRatio = in.readFloat();
            validNumber = longOrNull(in.readLong());
			validByVotedRatio = floatOrNull(in.readFloat());
			validByRegisteredRatio = floatOrNull(in.readFloat());
			in.readTypedList(candidatures, ElectionCandidat.CREATOR);
		}

		// A figure written as -1 was missing (null) before the parcel.
		private static Long longOrNull(long value) {
			return value == -1 ? null : value;
		}

		/**
		 * Exact float comparison works here because -1f is written and read back unchanged.
		 */
		private static Float floatOrNull(float value) {
			return value == -1f ? null : value;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// A null becomes -1, so every field always takes its slot and the reader stays in
			// line.
			out.writeLong(registeredNumber != null ? registeredNumber : -1);
			out.writeLong(votedNumber != null ? votedNumber : -1);
			out.writeFloat(votedByRegisteredRatio != null ? votedByRegisteredRatio : -1f);
			out.writeLong(abstainedNumber != null ? abstainedNumber : -1);
			out.writeFloat(abstainedByRegisteredRatio != null ? abstainedByRegisteredRatio : -1f);
			// The count and its ratio are written as a pair: if either is null, both go out as -1,
			// so a known count whose ratio is missing is lost.
			if (blankAndNullNumber != null && blankAndNullByVotedRatio != null) {
				out.writeLong(blankAndNullNumber);
				out.writeFloat(blankAndNullByVotedRatio);
			} else {
				out.writeLong(-1);
				out.writeFloat(-1f);
			}
            // The four blank and null figures are all or nothing: one null among them sends all
            // four out as -1.
            if (blankNumber != null && blankByVotedRatio != null && nullNumber != null && nullByVotedRatio != null) {
                out.writeLong(blankNumber);
                out.writeFloat(blankByVotedRatio);
                out.writeLong(nullNumber);
                out.writeFloat(nullByVotedRatio);
            } else {
                out.writeLong(-1);
                out.writeFloat(-1f);
                out.writeLong(-1);
                out.writeFloat(-1f);
            }
            out.writeLong(validNumber != null ? validNumber : -1);
			out.writeFloat(validByVotedRatio != null ? validByVotedRatio : -1f);
			out.writeFloat(validByRegisteredRatio != null ? validByRegisteredRatio : -1f);
			// Candidates come last, after all the scalar figures, to match the read order.
			out.writeTypedList(candidatures);
		}

		@Override
		public String toString() {
			return "ElectionStat{" +
					"registeredNumber=" + registeredNumber +
					", votedNumber=" + votedNumber +
					", votedByRegisteredRatio=" + votedByRegisteredRatio +
					", abstainedNumber=" + abstainedNumber +
					", abstainedByRegisteredRatio=" + abstainedByRegisteredRatio +
					", blankNumber=" + blankNumber +
					", blankByVotedRatio=" + blankByVotedRatio +
					", nullNumber=" + nullNumber +
					", nullByVotedRatio=" + nullByVotedRatio +
					", blankAndNullNumber=" + blankAndNullNumber +
					", blankAndNullByVotedRatio=" + blankAndNullByVotedRatio +
					", validNumber=" + validNumber +
					", validByVotedRatio=" + validByVotedRatio +
					", validByRegisteredRatio=" + validByRegisteredRatio +
					", candidatures=" + candidatures +
					'}';
		}

		public static final Parcelable.Creator<ElectionStat> CREATOR = new Parcelable.Creator<ElectionStat>() {
			public ElectionStat createFromParcel(Parcel in) {
				return new ElectionStat(in);
			}

			public ElectionStat[] newArray(int size) {
				return new ElectionStat[size];
			}
		};
	}

	/**
	 * One candidate in a ballot. The no-argument constructor sets a result and a party because
	 * writeToParcel and compareTo use them without checking for null.
	 */
	public static class ElectionCandidat implements Parcelable, Comparable<ElectionCandidat> {
		public String slug;
		public int gender;
		public String lastName;
		public String firstName;
		public boolean isElected;
		public ElectionCandidatVote result;
		public ElectionCandidatParty party;
		public String type;

		public ElectionCandidat() {
			this.slug = "";
			this.lastName = "";
			this.firstName = "";
			this.result = new ElectionCandidatVote();
			this.party = new ElectionCandidatParty();
			this.type = "";
		}

		/**
		 * Reads the fields in the same order writeToParcel writes them, with result and party read
		 * inline through their creators.
		 */
		public ElectionCandidat(Parcel in) {
			this.slug = in.readString();
			this.gender = in.readInt();
			this.lastName = in.readString();
			this.firstName = in.readString();
			// The elected flag travels as 1 or 0; any other value reads back as false.
			this.isElected = in.readInt() == 1;
			result = ElectionCandidatVote.CREATOR.createFromParcel(in);
			party = ElectionCandidatParty.CREATOR.createFromParcel(in);
			this.type = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(slug);
			out.writeInt(gender);
			out.writeString(lastName);
			out.writeString(firstName);
			out.writeInt(isElected ? 1 : 0);
			result.writeToParcel(out, flags);
			party.writeToParcel(out, flags);
			out.writeString(type);
		}

		public static final Parcelable.Creator<ElectionCandidat> CREATOR = new Parcelable.Creator<ElectionCandidat>() {
			public ElectionCandidat createFromParcel(Parcel in) {
				return new ElectionCandidat(in);
			}

			public ElectionCandidat[] newArray(int size) {
				return new ElectionCandidat[size];
			}
		};

		/**
		 * Sorts by descending vote count: with this candidate at 500 and the other at 800 it gives
		 * 300, so the candidate with more votes comes first. Both vote counts must be non-null,
		 * because unboxing a null Long throws, and the long difference is narrowed to int.
		 */
		@Override
		public int compareTo(ElectionCandidat compareCandidat) {
			Long compareQuantity = compareCandidat.result.votesNumber;
			return (int) (compareQuantity - this.result.votesNumber);
		}

		/**
		 * Compares every field; ElectionCandidatVote and ElectionCandidatParty keep Object's
		 * equals, so two candidates are equal only when they share the same result and party
		 * instances.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ElectionCandidat that = (ElectionCandidat) o;

			if (gender != that.gender) return false;
			if (isElected != that.isElected) return false;
			if (slug != null ? !slug.equals(that.slug) : that.slug != null) return false;
			if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null)
				return false;
			if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null)
				return false;
			if (result != null ? !result.equals(that.result) : that.result != null) return false;
			if (party != null ? !party.equals(that.party) : that.party != null) return false;
			return type != null ? type.equals(that.type) : that.type == null;

		}

		/**
		 * Uses the same fields as equals, each step multiplied by 31, so equal candidates get
		 * equal hashes.
		 */
		@Override
		public int hashCode() {
			int result1 = slug != null ? slug.hashCode() : 0;
			result1 = 31 * result1 + gender;
			result1 = 31 * result1 + (lastName != null ? lastName.hashCode() : 0);
			result1 = 31 * result1 + (firstName != null ? firstName.hashCode() : 0);
			result1 = 31 * result1 + (isElected ? 1 : 0);
			result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
			result1 = 31 * result1 + (party != null ? party.hashCode() : 0);
			result1 = 31 * result1 + (type != null ? type.hashCode() : 0);
			return result1;
		}

		@Override
		public String toString() {
			return "ElectionCandidat{" +
					"slug='" + slug + '\'' +
					", gender=" + gender +
					", lastName='" + lastName + '\'' +
					", firstName='" + firstName + '\'' +
					", isElected=" + isElected +
					", result=" + result +
					", party=" + party +
					", type='" + type + '\'' +
					'}';
		}
	}

	/**
	 * A candidate's vote count and share of the valid votes; both are null until they are set.
	 */
	public static class ElectionCandidatVote implements Parcelable {
		public Long votesNumber;
		public Float votesByValidRatio;

		public ElectionCandidatVote() {
		}

		/**
		 * Reads raw values, so a null that was written as -1 comes back as -1, not as null, unlike
		 * the ElectionStat helpers.
		 */
		public ElectionCandidatVote(Parcel in) {
			this.votesNumber = in.readLong();
			this.votesByValidRatio = in.readFloat();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// A null is written as -1 so that both slots are always present in the parcel.
			out.writeLong(votesNumber != null ? votesNumber : -1);
			out.writeFloat(votesByValidRatio != null ? votesByValidRatio : -1f);
		}

		@Override
		public String toString() {
			return "ElectionCandidatVote{" +
					"votesNumber=" + votesNumber +
					", votesByValidRatio=" + votesByValidRatio +
					'}';
		}

		public static final Parcelable.Creator<ElectionCandidatVote> CREATOR = new Parcelable.Creator<ElectionCandidatVote>() {
			public ElectionCandidatVote createFromParcel(Parcel in) {
				return new ElectionCandidatVote(in);
			}

			public ElectionCandidatVote[] newArray(int size) {
				return new ElectionCandidatVote[size];
			}
		};
	}

	/**
	 * A candidate's party, with its strings written and read in declaration order; writeString
	 * also accepts null values.
	 */
	public static class ElectionCandidatParty implements Parcelable {
		public String slug;
		public String name;
		public String acronym;
		public String type;
		public String leaning;
		public String color;

		public ElectionCandidatParty() {
		}

		public ElectionCandidatParty(Parcel in) {
			this.slug = in.readString();
			this.name = in.readString();
			this.acronym = in.readString();
			this.type = in.readString();
			this.leaning = in.readString();
			this.color = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(slug);
			out.writeString(name);
			out.writeString(acronym);
			out.writeString(type);
			out.writeString(leaning);
			out.writeString(color);
		}

		@Override
		public String toString() {
			return "ElectionCandidatParty{" +
					"slug='" + slug + '\'' +
					", name='" + name + '\'' +
					", acronym='" + acronym + '\'' +
					", type='" + type + '\'' +
					", leaning='" + leaning + '\'' +
					", color='" + color + '\'' +
					'}';
		}

		public static final Parcelable.Creator<ElectionCandidatParty> CREATOR = new Parcelable.Creator<ElectionCandidatParty>() {
			public ElectionCandidatParty createFromParcel(Parcel in) {
				return new ElectionCandidatParty(in);
			}

			public ElectionCandidatParty[] newArray(int size) {
				return new ElectionCandidatParty[size];
			}
		};
	}

	/**
	 * Display config made of a candidate image setting and a string-to-string colour map. The
	 * no-argument constructor creates the image because writeToParcel calls into it.
	 */
	public static class ElectionConfig implements Parcelable {
		public ElectionConfigImage image;
		public HashMap<String, String> color = new HashMap<>();

		public ElectionConfig() {
			this.image = new ElectionConfigImage();
		}

		public ElectionConfig(Parcel in) {
			this.image = ElectionConfigImage.CREATOR.createFromParcel(in);
			// readMap adds its entries to the map created at the field declaration, so that map
			// must exist before this line runs.
			in.readMap(this.color, String.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			this.image.writeToParcel(out, flags);
			// The colour map is written after the image, the same order the Parcel constructor
			// reads it in.
			out.writeMap(this.color);
		}

		@Override
		public String toString() {
			return "ElectionConfig{" +
					"image=" + image +
					", color=" + color +
					'}';
		}

		public static final Parcelable.Creator<ElectionConfig> CREATOR = new Parcelable.Creator<ElectionConfig>() {
			public ElectionConfig createFromParcel(Parcel in) {
				return new ElectionConfig(in);
			}

			public ElectionConfig[] newArray(int size) {
				return new ElectionConfig[size];
			}
		};
	}

	/**
	 * Image setting holding one candidate string, which defaults to "" when built without a
	 * parcel.
	 */
	public static class ElectionConfigImage implements Parcelable {
		public String candidate;

		public ElectionConfigImage() {
			this.candidate = "";
		}

		public ElectionConfigImage(Parcel in) {
			this.candidate = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(this.candidate);
		}

		@Override
		public String toString() {
			return "ElectionConfigImage{" +
					"candidate='" + candidate + '\'' +
					'}';
		}

		public static final Parcelable.Creator<ElectionConfigImage> CREATOR = new Parcelable.Creator<ElectionConfigImage>() {
			public ElectionConfigImage createFromParcel(Parcel in) {
				return new ElectionConfigImage(in);
			}

			public ElectionConfigImage[] newArray(int size) {
				return new ElectionConfigImage[size];
			}
		};
	}
}
