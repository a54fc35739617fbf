/*
 * Models departmental legislative election results as a tree of public-field objects: each zone
 * entry carries its zone record and a list of elections, each election its ballots by round, each
 * ballot one statistics block with a candidate list, and each candidate a vote count and a party.
 * Beside the zones sit texts keyed by zone codes and a config holding an image value and a color
 * map. Constructors set strings to empty values and lists to empty collections, so toString and
 * the lookup helpers can walk a freshly built tree. getRoundNb and getCirconscriptionNames read
 * across all zones.
 */
package com.zenlano.lib.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LegislativeDepartmentalResults {
    /**
     * Top-level list walked by getRoundNb and getCirconscriptionNames; its order sets the order of
     * the returned names.
     */
    public List<LegislativeDepartmentalZoneInfos> zones;
    public List<LegislativeDepartmentalText> texts;
    public LegislativeDepartmentalConfig config;

    public LegislativeDepartmentalResults() {
        zones = new ArrayList<>();
        texts = new ArrayList<>();
        config = new LegislativeDepartmentalConfig();
    }

    public static class LegislativeDepartmentalZoneInfos {
        public String slug;
        public String inseeCode;
        public String inseeCodeParent;
        public int type;
        public LegislativeDepartmentalZone zone;
        /**
         * getRoundNb reads only the element at index 0 of this list and ignores any later
         * elections.
         */
        public List<LegislativeDepartmentalYear> elections;

        public LegislativeDepartmentalZoneInfos() {
            slug = "";
            inseeCode = "";
            inseeCodeParent = "";
            zone = new LegislativeDepartmentalZone();
            elections = new ArrayList<>();
        }

        @Override
        public String toString() {
            return "LegislativeDepartmentalZoneInfos{" +
                    "slug='" + slug + '\'' +
                    ", inseeCode='" + inseeCode + '\'' +
                    ", inseeCodeParent='" + inseeCodeParent + '\'' +
                    ", type=" + type +
                    ", zone=" + zone +
                    ", elections=" + elections +
                    '}';
        }
    }

    public static class LegislativeDepartmentalZone {
        public String name;
        public String slug;
        public String inseeCode;
        public int type;
        public boolean active;

        public LegislativeDepartmentalZone() {
            name = "";
            slug = "";
            inseeCode = "";
            active = false;
        }

        @Override
        public String toString() {
            return "LegislativeDepartmentalZone{" +
                    "name='" + name + '\'' +
                    ", slug='" + slug + '\'' +
                    ", inseeCode='" + inseeCode + '\'' +
                    ", type=" + type +
                    ", active=" + active +
                    '}';
        }
    }

    /**
     * One election in a zone; its ballots are looked up by their round value through
     * getRoundBallot, not by list position.
     */
    public static class LegislativeDepartmentalYear {
        public String year;
        public String name;
        public String slug;
        public List<LegislativeDepartmentalBallot> ballots;

        public LegislativeDepartmentalYear() {
            year = "";
            name = "";
            slug = "";
            ballots = new ArrayList<>();
        }

        @Override
        public String toString() {
            return "LegislativeDepartmentalYear{" +
                    "year='" + year + '\'' +
                    ", name='" + name + '\'' +
                    ", slug='" + slug + '\'' +
                    ", ballots=" + ballots +
                    '}';
        }

        /**
         * Scans ballots in list order and returns the first whose round equals numRound, or null
         * when none matches, so callers must check the result; with two ballots of round 1 the
         * earlier one wins.
         */
        public LegislativeDepartmentalBallot getRoundBallot(int numRound) {
            Iterator<LegislativeDepartmentalBallot> iterator = ballots.iterator();
            while (iterator.hasNext()) {
                LegislativeDepartmentalBallot ballot = iterator.next();
                if (ballot.round == numRound) {
                    return ballot;
                }
            }

            return null;
        }
    }

    public static class LegislativeDepartmentalBallot {
        public String date;
        /**
         * Round number compared by getRoundBallot and getRoundNb; the constructor leaves it at 0.
         */
        public int round;
        public LegislativeDepartmentalStat result;

        public LegislativeDepartmentalBallot() {
            date = "";
            result = new LegislativeDepartmentalStat();
        }

        @Override
        public String toString() {
            return "LegislativeDepartmentalBallot{" +
                    "date='" + date + '\'' +
                    ", round=" + round +
                    ", result=" + result +
                    '}';
        }
    }

    public static class LegislativeDepartmentalStat {
        /**
         * Boxed types let a figure stay null when not supplied; registered, voted, abstained and
         * valid values and all their ratios start null.
         */
        public Long registeredNumber;
        public Long votedNumber;
        public Float votedByRegisteredRatio;
        public Long abstainedNumber;
        public Float abstainedByRegisteredRatio;
        public Long blankAndNullNumber;
        public Float blankAndNullByVotedRatio;
        public Long blankNumber;
        public Float blankByVotedRatio;
        public Long nullNumber;
        public Float nullByVotedRatio;
        public Long validNumber;
        public Float validByVotedRatio;
        public Float validByRegisteredRatio;
        public List<LegislativeDepartmentalCandidat> candidatures;

        /**
         * Blank and null figures start at -1 rather than null, so an unsupplied value can be told
         * apart from a real zero.
         */
        public LegislativeDepartmentalStat() {
            blankAndNullNumber = -1L;
            blankAndNullByVotedRatio = -1.0F;
            blankNumber = -1L;
            blankByVotedRatio = -1.0F;
            nullNumber = -1L;
            nullByVotedRatio = -1.0F;
            candidatures = new ArrayList<>();
        }

        @Override
        public String toString() {
            return "LegislativeDepartmentalStat{" +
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

    // candidat
    public static class LegislativeDepartmentalCandidat {
        /**
         * Empty-string defaults and fresh vote and party objects from the constructor let toString
         * and getPartyName run on a candidate built without data.
         */
        public String slug;
        public int gender;
        public String lastName;
        public String firstName;
        /**
         * Starts false, so a candidate counts as not elected until this is set.
         */
        public boolean isElected;
        public LegislativeDepartmentalCandidatVote result;
        public LegislativeDepartmentalCandidatParty party;
        public String type;

        public LegislativeDepartmentalCandidat() {
            slug = "";
            lastName = "";
            firstName = "";
            isElected = false;
            result = new LegislativeDepartmentalCandidatVote();
            party = new LegislativeDepartmentalCandidatParty();
            type = "";
        }

        @Override
        public String toString() {
            return "LegislativeDepartmentalCandidat{" +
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

    public static class LegislativeDepartmentalCandidatVote {
        /**
         * Both values stay null until set, since the constructor assigns nothing; toString then
         * prints them as null.
         */
        public Long votesNumber;
        public Float votesByValidRatio;

        public LegislativeDepartmentalCandidatVote() {
        }

        @Override
        public String toString() {
            return "LegislativeDepartmentalCandidatVote{" +
                    "votesNumber=" + votesNumber +
                    ", votesByValidRatio=" + votesByValidRatio +
                    '}';
        }
    }

    public static class LegislativeDepartmentalCandidatParty {
        public String slug;
        public String name;
        public String acronym;
        public String type;
        public String leaning;
        public String color;

        public LegislativeDepartmentalCandidatParty() {
            slug = "";
            name = "";
            acronym = "";
            type = "";
            leaning = "";
            color = "";
        }

        /**
         * Returns the acronym unless it is exactly the empty string, otherwise the full name; with
         * acronym empty and name Example Party the result is Example Party, and with acronym EP it
         * is EP.
         */
        public String getPartyName() {
            return !"".equals(acronym) ? acronym : name;
        }

        @Override
        public String toString() {
            return "LegislativeDepartmentalCandidatParty{" +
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
     * Text tied to a zone by its code and parent code, kept in a list separate from the zones.
     */
    public static class LegislativeDepartmentalText {
        public String inseeCode;
        public String inseeCodeParent;
        public String text;

        public LegislativeDepartmentalText() {
            inseeCode = "";
            inseeCodeParent = "";
            text = "";
        }

        @Override
        public String toString() {
            return "LegislativeDepartmentalText{" +
                    "inseeCode='" + inseeCode + '\'' +
                    ", inseeCodeParent='" + inseeCodeParent + '\'' +
                    ", text='" + text + '\'' +
                    '}';
        }
    }

    public static class LegislativeDepartmentalConfig {
        public LegislativeDepartmentalConfigImage image;
        /**
         * Color strings looked up by string key; it starts empty, so HashMap.get returns null for
         * any key until filled.
         */
        public HashMap<String, String> color;

        public LegislativeDepartmentalConfig() {
            this.image = new LegislativeDepartmentalConfigImage();
            this.color = new HashMap<>();
        }
    }

    public static class LegislativeDepartmentalConfigImage {
        public String candidate;

        public LegislativeDepartmentalConfigImage() {
            candidate = "";
        }

        @Override
        public String toString() {
            return "LegislativeDepartmentalConfigImage{" +
                    "candidate='" + candidate + '\'' +
                    '}';
        }
    }

    public static class LegislativeDepartmentalResultForDisplay {
        public String party;
        public String color;
        public String electedNames;
        public Integer electedNumbers;

        /**
         * The empty-string assignments are replaced at once by the arguments, so each field ends
         * up holding exactly what the caller passed, null included.
         */
        public LegislativeDepartmentalResultForDisplay(String party, String color, String electedNames, Integer electedNumbers) {
            this.party = "";
            this.color = "";
            this.electedNames = "";
            this.party = party;
            this.color = color;
            this.electedNames = electedNames;
            this.electedNumbers = electedNumbers;
        }

        @Override
        public String toString() {
            return "LegislativeDepartmentalResultForDisplay{" +
                    "party='" + party + '\'' +
                    ", color='" + color + '\'' +
                    ", electedNames='" + electedNames + '\'' +
                    ", electedNumbers=" + electedNumbers +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "LegislativeDepartmentalResults{" +
                "zones=" + zones +
                ", texts=" + texts +
                ", config=" + config +
                '}';
    }

    /**
     * Returns 2 as soon as any zone's first election has a round-2 ballot, otherwise the highest
     * round seen, and 0 when zones, elections or ballots are null or empty. Trace: zone A with
     * rounds [1] gives 1, then zone B with rounds [1, 2] reaches 2 and stops. A round above 2 is
     * kept only if no round 2 turns up, so rounds [3, 2] end at 2.
     */
    public int getRoundNb() {
        int roundNb = 0;
        if (this.zones != null && !this.zones.isEmpty()) {
            for (LegislativeDepartmentalZoneInfos legislativeDepartmentalZoneInfos : this.zones) {
                if (legislativeDepartmentalZoneInfos.elections != null && !legislativeDepartmentalZoneInfos.elections.isEmpty()) {
                    if (legislativeDepartmentalZoneInfos.elections.get(0).ballots != null && !legislativeDepartmentalZoneInfos.elections.get(0).ballots.isEmpty()) {
                        for (LegislativeDepartmentalBallot ballot : legislativeDepartmentalZoneInfos.elections.get(0).ballots) {
                            // Round 2 overrides any higher round seen earlier; this break leaves
                            // only the ballot loop.
                            if (ballot.round == 2) {
                                roundNb = 2;
                                break;
                            } else if (ballot.round > roundNb) {
                                roundNb = ballot.round;
                            }
                        }
                    }
                    // Stops the zone loop too once round 2 is found, since no later zone can
                    // change the result.
                    if (roundNb == 2) {
                        break;
                    }
                }
            }
        }
        return roundNb;
    }

    /**
     * Collects each zone's name in zones order, one entry per zone, keeping empty and repeated
     * names.
     */
    public List<String> getCirconscriptionNames() {
        List<String> names = new ArrayList<>();
        for (LegislativeDepartmentalZoneInfos zoneInfos : this.zones) {
            names.add(zoneInfos.zone.name);
        }
        return names;
    }
}
