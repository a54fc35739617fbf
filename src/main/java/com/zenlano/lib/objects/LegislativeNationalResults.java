/*
 * Holds the results of a national legislative vote as a tree of public fields and moves that tree
 * between Android components through Parcel. The top object holds a zone, a list of elections that
 * each hold ballots, and a display config. Each ballot has a stat block with turnout figures and a
 * list of candidates, and each candidate has a vote count and a party. Every type here writes its
 * fields in a fixed order in writeToParcel and reads them back in that same order in its Parcel
 * constructor, so the two must always change together. Single nested objects are written inline
 * with no null marker, so those fields start out non-null.
 */
package com.zenlano.lib.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LegislativeNationalResults implements Parcelable{

    /**
     * Log tag used when a candidate's seat count cannot be written to a parcel.
     */
    public static final String TAG = LegislativeNationalResults.class.getSimpleName();

    public String slug = "";
    public int type;
    /**
     * Initialised here because writeToParcel calls zone.writeToParcel directly, and a null zone
     * would throw there.
     */
    public LegislativeNationalZone zone = new LegislativeNationalZone();
    /**
     * Must exist before the Parcel constructor runs, because readTypedList fills this list rather
     * than creating a new one.
     */
    public List<LegislativeNationalYear> elections = new ArrayList<>();
    public LegislativeNationalConfig config = new LegislativeNationalConfig();


    /**
     * Returns the index of the last ballot of the first election only. For example, two ballots
     * give 1. Both an empty or missing list and a single ballot give 0, so 0 alone cannot tell
     * those two cases apart.
     */
    public int getLastBallotNb(){
        if(elections == null || elections.isEmpty() || elections.get(0).ballots == null || elections.get(0).ballots.isEmpty()){
            return 0;
        }
        return elections.get(0).ballots.size() - 1;
    }

    /**
     * Counts the ballots of the first election only. For example, two ballots give 2, and a
     * missing or empty election or ballot list gives 0.
     */
    public int getRoundNb(){
        if(elections == null || elections.isEmpty() || elections.get(0).ballots == null || elections.get(0).ballots.isEmpty()){
            return 0;
        }
        return elections.get(0).ballots.size();
    }


    /**
     * Describes the area the results belong to; all five fields travel through the parcel in
     * declaration order.
     */
    public static class LegislativeNationalZone implements Parcelable{
        public String name = "";
        public String slug = "";
        public String inseeCode = "";
        public int type;
        public boolean active = false;

        public LegislativeNationalZone() {
        }

        public LegislativeNationalZone(Parcel in) {
            name = in.readString();
            slug = in.readString();
            inseeCode = in.readString();
            type = in.readInt();
            // The boolean travels as an int, 1 for true and anything else for false, mirroring
            // writeToParcel.
            active = in.readInt() == 1;
        }

        public static final Creator<LegislativeNationalZone> CREATOR = new Creator<LegislativeNationalZone>() {
            @Override
            public LegislativeNationalZone createFromParcel(Parcel in) {
                return new LegislativeNationalZone(in);
            }

            @Override
            public LegislativeNationalZone[] newArray(int size) {
                return new LegislativeNationalZone[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            out.writeString(name);
            out.writeString(slug);
            out.writeString(inseeCode);
            out.writeInt(type);
            out.writeInt(active ? 1 : 0);
        }

        @Override
        public String toString() {
            return "LegislativeNationalZone{" +
                    "name='" + name + '\'' +
                    ", slug='" + slug + '\'' +
                    ", inseeCode='" + inseeCode + '\'' +
                    ", type=" + type +
                    ", active=" + active +
                    '}';
        }
    }

    /**
     * One election year with its ballots in list order; the ballots go through the parcel as a
     * typed list after the three strings.
     */
    public static class LegislativeNationalYear implements Parcelable{
        public String year = "";
        public String name = "";
        public String slug = "";
        public List<LegislativeNationalBallot> ballots = new ArrayList<>();

        public LegislativeNationalYear() {
        }

        public LegislativeNationalYear(Parcel in) {
            year = in.readString();
            name = in.readString();
            slug = in.readString();
            // Fills the list created by the field initialiser, so this constructor relies on field
            // initialisers running before its body.
            in.readTypedList(ballots, LegislativeNationalBallot.CREATOR);
        }

        public static final Creator<LegislativeNationalYear> CREATOR = new Creator<LegislativeNationalYear>() {
            @Override
            public LegislativeNationalYear createFromParcel(Parcel in) {
                return new LegislativeNationalYear(in);
            }

            @Override
            public LegislativeNationalYear[] newArray(int size) {
                return new LegislativeNationalYear[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            out.writeString(year);
            out.writeString(name);
            out.writeString(slug);
            out.writeTypedList(ballots);
        }

        @Override
        public String toString() {
            return "LegislativeNationalYear{" +
                    "year='" + year + '\'' +
                    ", name='" + name + '\'' +
                    ", slug='" + slug + '\'' +
                    ", ballots=" + ballots +
                    '}';
        }
    }

    /**
     * One ballot: its date, its round number and the figures it produced. It sorts by round and
     * compares equal by date, round and result.
     */
    public static class LegislativeNationalBallot implements Parcelable, Comparable<LegislativeNationalBallot>{
        public String date = "";
        public int round;
        public LegislativeNationalStat result = new LegislativeNationalStat();

        public LegislativeNationalBallot() {
        }

        public LegislativeNationalBallot(Parcel in) {
            date = in.readString();
            round = in.readInt();
            // The stat block is read inline with its creator, right after the round, so the writer
            // must always emit it in that slot.
            result = LegislativeNationalStat.CREATOR.createFromParcel(in);
        }

        public static final Creator<LegislativeNationalBallot> CREATOR = new Creator<LegislativeNationalBallot>() {
            @Override
            public LegislativeNationalBallot createFromParcel(Parcel in) {
                return new LegislativeNationalBallot(in);
            }

            @Override
            public LegislativeNationalBallot[] newArray(int size) {
                return new LegislativeNationalBallot[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            out.writeString(date);
            out.writeInt(round);
            // Writes the stat block without a null marker, so result must not be null here or this
            // call throws.
            result.writeToParcel(out, i);
        }


        @Override
        public int compareTo(@NonNull LegislativeNationalBallot compareBallot) {
            int compareRound = compareBallot.round;
            // ascending order
            return this.round - compareRound;

        }
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LegislativeNationalBallot that = (LegislativeNationalBallot) o;

            if (round != that.round) return false;
            if (date != null ? !date.equals(that.date) : that.date != null) return false;
            // The stat block does not override equals, so this part holds only when both ballots
            // share the same stat instance.
            return result != null ? result.equals(that.result) : that.result == null;

        }

        @Override
        public int hashCode() {
            int result1 = date != null ? date.hashCode() : 0;
            result1 = 31 * result1 + round;
            result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
            return result1;
        }

        @Override
        public String toString() {
            return "LegislativeNationalBallot{" +
                    "date='" + date + '\'' +
                    ", round=" + round +
                    ", result=" + result +
                    '}';
        }
    }

    /**
     * Turnout figures of one ballot plus its candidates. The boxed fields allow null for a missing
     * figure, and the parcel carries null as -1.
     */
    public static class LegislativeNationalStat implements Parcelable{
        public List<LegislativeNationalCandidat> candidatures = new ArrayList<>();
        public Long registeredNumber;
        public Long votedNumber;
        public Float votedByRegisteredRatio;
        public Long abstainedNumber;
        public Float abstainedByRegisteredRatio;
        /**
         * The six blank and null figures start at -1 rather than null, and the Parcel constructor
         * keeps a -1 read for them as -1, so -1 marks these as unknown.
         */
        public Long blankAndNullNumber = -1L;
        public Float blankAndNullByVotedRatio = -1F;
        public Long blankNumber = -1L;
        public Float blankByVotedRatio = -1F;
        public Long nullNumber = -1L;
        public Float nullByVotedRatio = -1F;
        public Long validNumber;
        public Float validByVotedRatio;
        public Float validByRegisteredRatio;

        public LegislativeNationalStat() {
        }

        public LegislativeNationalStat(Parcel in) {
            // Only the eight turnout and valid figures go through longOrNull or floatOrNull; the
            // six blank and null figures below are assigned raw.
            registeredNumber = longOrNull(in.readLong());
            votedNumber = longOrNull(in.readLong());
            votedByRegisteredRatio = floatOrNull(in.readFloat());
            abstainedNumber = longOrNull(in.readLong());
            abstainedByRegisteredRatio = floatOrNull(in.readFloat());
            blankAndNullNumber = in.readLong();
            blankAndNullByVotedRatio = in.readFloat();
            blankNumber = in.readLong();
            blankByVotedRatio = in.readFloat();
            nullNumber = in.readLong();
            nullByVotedRatio = in.readFloat();
            validNumber = longOrNull(in.readLong());
            validByVotedRatio = floatOrNull(in.readFloat());
            validByRegisteredRatio = floatOrNull(in.readFloat());
            // Candidates come last, matching the final writeTypedList in writeToParcel.
            in.readTypedList(candidatures, LegislativeNationalCandidat.CREATOR);
        }

        // A figure written as -1 was missing (null) before the parcel.
        private static Long longOrNull(long value) {
            return value == -1 ? null : value;
        }

        private static Float floatOrNull(float value) {
            // The comparison is exact, so only a stored -1 comes back as null; a real figure equal
            // to -1 is also read as null.
            return value == -1f ? null : value;
        }

        public static final Creator<LegislativeNationalStat> CREATOR = new Creator<LegislativeNationalStat>() {
            @Override
            public LegislativeNationalStat createFromParcel(Parcel in) {
                return new LegislativeNationalStat(in);
            }

            @Override
            public LegislativeNationalStat[] newArray(int size) {
                return new LegislativeNationalStat[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            // A null figure is written as -1 so that each slot keeps a fixed size and the reader
            // stays aligned.
            out.writeLong(registeredNumber == null ? -1L : registeredNumber);
            out.writeLong(votedNumber == null ? -1L : votedNumber);
            out.writeFloat(votedByRegisteredRatio == null ? -1F : votedByRegisteredRatio);
            out.writeLong(abstainedNumber == null ? -1L : abstainedNumber);
            out.writeFloat(abstainedByRegisteredRatio == null ? -1F : abstainedByRegisteredRatio);
            // The two blank-and-null figures go as a pair: if either is null, both are written as
            // -1, so a known count with an unknown ratio comes back as -1 and -1.
            if(blankAndNullNumber == null ||blankAndNullByVotedRatio == null) {
                out.writeLong(-1);
                out.writeFloat(-1);
            } else {
                out.writeLong(blankAndNullNumber);
                out.writeFloat(blankAndNullByVotedRatio);
            }
            // All four blank and null figures go together: if any one is null, all four are
            // written as -1. For example, blankNumber 12 with a null nullNumber comes back as -1
            // for all four.
            if(blankNumber == null ||blankByVotedRatio == null || nullNumber == null ||nullByVotedRatio == null) {
                out.writeLong(-1);
                out.writeFloat(-1);
                out.writeLong(-1);
                out.writeFloat(-1);
            } else {
                out.writeLong(blankNumber);
                out.writeFloat(blankByVotedRatio);
                out.writeLong(nullNumber);
                out.writeFloat(nullByVotedRatio);
            }

            out.writeLong(validNumber == null ? -1L : validNumber);
            out.writeFloat(validByVotedRatio == null ? -1F : validByVotedRatio);
            out.writeFloat(validByRegisteredRatio == null ? -1F : validByRegisteredRatio);

            // The candidate list goes last; each candidate writes its own nested vote and party
            // inline.
            out.writeTypedList(candidatures);
        }

        @Override
        public String toString() {
            return "LegislativeNationalStat{" +
                    "registeredNumber=" + registeredNumber +
                    ", votedNumber=" + votedNumber +
                    ", votedByRegisteredRatio=" + votedByRegisteredRatio +
                    ", abstainedNumber=" + abstainedNumber +
                    ", abstainedByRegisteredRatio=" + abstainedByRegisteredRatio +
                    ", blankAndNullNumber=" + blankAndNullNumber +
                    ", blankAndNullByVotedRatio=" + blankAndNullByVotedRatio +
                    ", blankNumber=" + blankNumber +
                    ", blankByVotedRatio=" + blankByVotedRatio +
                    ", nullNumber=" + nullNumber +
                    ", nullByVotedRatio=" + nullByVotedRatio +
                    ", validNumber=" + validNumber +
                    ", validByVotedRatio=" + validByVotedRatio +
                    ", validByRegisteredRatio=" + validByRegisteredRatio +
                    ", candidatures=" + candidatures +
                    '}';
        }
    }

    /**
     * One candidate on a ballot, with seats, identity, election flag, votes and party. It sorts by
     * votes, largest first.
     */
    public static class LegislativeNationalCandidat implements Parcelable, Comparable<LegislativeNationalCandidat>{
        public String slug = "";
        /**
         * Boxed so that a missing seat count can be null. After a trip through the parcel it comes
         * back as -1 instead.
         */
        public Long nbSeat;
        public String lastName = "";
        public String firstName = "";
        public boolean isElected = false;
        public LegislativeNationalCandidatVote result = new LegislativeNationalCandidatVote();
        public LegislativeNationalCandidatParty party = new LegislativeNationalCandidatParty();
        public String type = "";

        public LegislativeNationalCandidat() {
        }

        public LegislativeNationalCandidat(Parcel in) {
            slug = in.readString();
            // Assigned raw, so the -1 written for a null seat count stays -1 here.
            nbSeat = in.readLong();
            lastName = in.readString();
            firstName = in.readString();
            isElected = in.readInt() == 1;
            // Vote and party are read inline in this order, right after the election flag,
            // matching writeToParcel.
            result = LegislativeNationalCandidatVote.CREATOR.createFromParcel(in);
            party = LegislativeNationalCandidatParty.CREATOR.createFromParcel(in);
            type = in.readString();
        }

        public static final Creator<LegislativeNationalCandidat> CREATOR = new Creator<LegislativeNationalCandidat>() {
            @Override
            public LegislativeNationalCandidat createFromParcel(Parcel in) {
                return new LegislativeNationalCandidat(in);
            }

            @Override
            public LegislativeNationalCandidat[] newArray(int size) {
                return new LegislativeNationalCandidat[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            out.writeString(slug);
            try {
                // A null nbSeat throws on unboxing before anything is written, so the single -1 in
                // the catch fills exactly this slot.
                out.writeLong(nbSeat);
            } catch(NullPointerException e) {
                Log.e(TAG, "writeToParcel: ", e);
                // keep the parcel aligned with the reading constructor
                out.writeLong(-1L);
            }
            out.writeString(lastName);
            out.writeString(firstName);
            out.writeInt(isElected ? 1 : 0);
            // Vote and party are written without null markers, so both must be non-null here.
            result.writeToParcel(out, i);
            party.writeToParcel(out, i);
            out.writeString(type);
        }


        /**
         * Sort candidates according to their results
         * @param compareCandidat the candidate object that serves to compare results
         * @return the other candidate's votes minus this candidate's votes
         */
        @Override
        public int compareTo(LegislativeNationalCandidat compareCandidat) {

            // Both vote counts must be non-null, or unboxing throws. For example, this candidate
            // with 100 votes against one with 250 gives 150, so this candidate sorts after the
            // other.
            Long compareQuantity = compareCandidat.result.votesNumber;
            // Put bigger number first
            return (int) (compareQuantity - this.result.votesNumber);

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LegislativeNationalCandidat that = (LegislativeNationalCandidat) o;

            if (slug != null ? !slug.equals(that.slug) : that.slug != null) return false;
            // Equality ignores seats, names and the election flag. Vote and party do not override
            // equals, so they match only when the same instances are shared.
            if (result != null ? !result.equals(that.result) : that.result != null) return false;
            if (party != null ? !party.equals(that.party) : that.party != null) return false;
            return type != null ? type.equals(that.type) : that.type == null;

        }

        @Override
        public int hashCode() {
            // Uses the same four fields as equals, so equal candidates get equal hash codes.
            int result1 = slug != null ? slug.hashCode() : 0;
            result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
            result1 = 31 * result1 + (party != null ? party.hashCode() : 0);
            result1 = 31 * result1 + (type != null ? type.hashCode() : 0);
            return result1;
        }

        @Override
        public String toString() {
            return "LegislativeNationalCandidat{" +
                    "slug='" + slug + '\'' +
                    ", nbSeat=" + nbSeat +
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
     * A candidate's vote count and its share of valid votes; a null count or share is carried as
     * -1.
     */
    public static class LegislativeNationalCandidatVote implements Parcelable{
        public Long votesNumber;
        public Float votesByValidRatio;

        public LegislativeNationalCandidatVote() {
        }

        public LegislativeNationalCandidatVote(Parcel in) {
            // Assigned raw, so a -1 written for a null value stays -1 after reading.
            votesNumber = in.readLong();
            votesByValidRatio = in.readFloat();
        }

        public static final Creator<LegislativeNationalCandidatVote> CREATOR = new Creator<LegislativeNationalCandidatVote>() {
            @Override
            public LegislativeNationalCandidatVote createFromParcel(Parcel in) {
                return new LegislativeNationalCandidatVote(in);
            }

            @Override
            public LegislativeNationalCandidatVote[] newArray(int size) {
                return new LegislativeNationalCandidatVote[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            out.writeLong(votesNumber == null ? -1L : votesNumber);
            out.writeFloat(votesByValidRatio == null ? -1F : votesByValidRatio);
        }

        @Override
        public String toString() {
            return "LegislativeNationalCandidatVote{" +
                    "votesNumber=" + votesNumber +
                    ", votesByValidRatio=" + votesByValidRatio +
                    '}';
        }
    }

    /**
     * A candidate's party as six strings that may be null; they travel in declaration order.
     */
    public static class LegislativeNationalCandidatParty implements Parcelable{
        public String slug;
        public String name;
        public String acronym;
        public String type;
        public String leaning = "";
        public String color;

        public LegislativeNationalCandidatParty() {
        }

        public LegislativeNationalCandidatParty(Parcel in) {
            slug = in.readString();
            name = in.readString();
            acronym = in.readString();
            type = in.readString();
            leaning = in.readString();
            color = in.readString();
        }

        public static final Creator<LegislativeNationalCandidatParty> CREATOR = new Creator<LegislativeNationalCandidatParty>() {
            @Override
            public LegislativeNationalCandidatParty createFromParcel(Parcel in) {
                return new LegislativeNationalCandidatParty(in);
            }

            @Override
            public LegislativeNationalCandidatParty[] newArray(int size) {
                return new LegislativeNationalCandidatParty[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            out.writeString(slug);
            out.writeString(name);
            out.writeString(acronym);
            out.writeString(type);
            out.writeString(leaning);
            out.writeString(color);
        }

        @Override
        public String toString() {
            return "LegislativeNationalCandidatParty{" +
                    "slug='" + slug + '\'' +
                    ", name='" + name + '\'' +
                    ", acronym='" + acronym + '\'' +
                    ", type='" + type + '\'' +
                    ", leaning='" + leaning + '\'' +
                    ", color='" + color + '\'' +
                    '}';
        }
    }

    /**
     * Display settings: an image block written inline, then a map of string keys to colours.
     */
    public static class LegislativeNationalConfig implements Parcelable{
        public LegislativeNationalConfigImage image = new LegislativeNationalConfigImage();
        public HashMap<String, String> color = new HashMap<>();
        public LegislativeNationalConfig() {
        }

        public LegislativeNationalConfig(Parcel in) {
            image = LegislativeNationalConfigImage.CREATOR.createFromParcel(in);
            // Fills the map created by the field initialiser, using the String class loader for
            // its values.
            in.readMap(color, String.class.getClassLoader());
        }

        public static final Creator<LegislativeNationalConfig> CREATOR = new Creator<LegislativeNationalConfig>() {
            @Override
            public LegislativeNationalConfig createFromParcel(Parcel in) {
                return new LegislativeNationalConfig(in);
            }

            @Override
            public LegislativeNationalConfig[] newArray(int size) {
                return new LegislativeNationalConfig[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            image.writeToParcel(out, i);
            out.writeMap(color);
        }

        @Override
        public String toString() {
            return "LegislativeNationalConfig{" +
                    "image=" + image +
                    ", color=" + color +
                    '}';
        }
    }

    /**
     * Holds a single string for candidate images; it is the only field in the parcel.
     */
    public static class LegislativeNationalConfigImage implements Parcelable{
        public String candidate = "";

        public LegislativeNationalConfigImage() {
        }

        public LegislativeNationalConfigImage(Parcel in) {
            candidate = in.readString();
        }

        public static final Creator<LegislativeNationalConfigImage> CREATOR = new Creator<LegislativeNationalConfigImage>() {
            @Override
            public LegislativeNationalConfigImage createFromParcel(Parcel in) {
                return new LegislativeNationalConfigImage(in);
            }

            @Override
            public LegislativeNationalConfigImage[] newArray(int size) {
                return new LegislativeNationalConfigImage[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            out.writeString(candidate);
        }

        @Override
        public String toString() {
            return "LegislativeNationalConfigImage{" +
                    "candidate='" + candidate + '\'' +
                    '}';
        }
    }

    public LegislativeNationalResults(){

    }

    /**
     * Reads in the same order as writeToParcel: slug, type, zone, elections, config. Reordering
     * one side without the other misreads every later field.
     */
    public LegislativeNationalResults(Parcel in) {
        slug = in.readString();
        type = in.readInt();
        zone = LegislativeNationalZone.CREATOR.createFromParcel(in);
        in.readTypedList(elections, LegislativeNationalYear.CREATOR);
        config = LegislativeNationalConfig.CREATOR.createFromParcel(in);
    }

    /**
     * Lets Android rebuild the whole tree from a parcel, starting from this constructor.
     */
    public static final Creator<LegislativeNationalResults> CREATOR = new Creator<LegislativeNationalResults>() {
        @Override
        public LegislativeNationalResults createFromParcel(Parcel in) {
            return new LegislativeNationalResults(in);
        }

        @Override
        public LegislativeNationalResults[] newArray(int size) {
            return new LegislativeNationalResults[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Zone and config are written inline, so both must be non-null; elections go as a typed
        // list, and each ballot and candidate writes itself in turn.
        out.writeString(slug);
        out.writeInt(type);
        zone.writeToParcel(out, i);
        out.writeTypedList(elections);
        config.writeToParcel(out, i);
    }

    @Override
    public String toString() {
        return "LegislativeNationalResults{" +
                "slug='" + slug + '\'' +
                ", type=" + type +
                ", zone=" + zone +
                ", elections=" + elections +
                ", config=" + config +
                '}';
    }
}
