/*
 * Tracks the country picked for a score submission. keyPressed moves letterIndex across the
 * letters and countryIndex down the chosen letter's list. Fire hands off to the screen's
 * ScoreManager.store, which reads countries[letterIndex][countryIndex] as the chosen country.
 * Scene calls prepare(true, score) before switching to this state, so that store sends the score
 * instead of keeping it. Changing letter always puts countryIndex back to 0, so the pair names a
 * real entry whenever that letter's list is not empty.
 */
package game;

import core.GameCanvas;

/**
 * The country selection of a score submission (GameScreen state 10): left/right pick a letter,
 * up/down a country of that letter, fire submits.
 */
final class CountryMenu {
   /**
    * letters and countries are parallel arrays: countries[i] holds the names for letters[i], so
    * both must keep 26 entries in the same order, with empty lists where a letter has no country.
    */
   String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
   // at most 20 a letter: that many rows fit under the letters
   String[][] countries = {
      {"AFGHANISTAN", "ALBANIA", "ALGERIA", "ANDORRA", "ANGOLA", "ARGENTINA", "ARMENIA", "AUSTRALIA", "AUSTRIA", "AZERBAIJAN"},
      {"BAHAMAS", "BAHRAIN", "BANGLADESH", "BARBADOS", "BELARUS", "BELGIUM", "BELIZE", "BENIN", "BHUTAN", "BOLIVIA", "BOSNIA AND HERZEGOVINA", "BOTSWANA", "BRAZIL", "BRUNEI", "BULGARIA", "BURKINA FASO", "BURUNDI"},
      {"CAMBODIA", "CAMEROON", "CANADA", "CAPE VERDE", "CENTRAL AFRICAN REP.", "CHAD", "CHILE", "CHINA", "COLOMBIA", "COMOROS", "CONGO", "COSTA RICA", "CROATIA", "CUBA", "CYPRUS", "CZECH REPUBLIC"},
      {"DENMARK", "DJIBOUTI", "DOMINICA", "DOMINICAN REPUBLIC"},
      {"ECUADOR", "EGYPT", "EL SALVADOR", "EQUATORIAL GUINEA", "ERITREA", "ESTONIA", "ESWATINI", "ETHIOPIA"},
      {"FIJI", "FINLAND", "FRANCE"},
      {"GABON", "GAMBIA", "GEORGIA", "GERMANY", "GHANA", "GREECE", "GRENADA", "GUATEMALA", "GUINEA", "GUYANA"},
      {"HAITI", "HONDURAS", "HONG KONG", "HUNGARY"},
      {"ICELAND", "INDIA", "INDONESIA", "IRAN", "IRAQ", "IRELAND", "ISRAEL", "ITALY"},
      {"JAMAICA", "JAPAN", "JORDAN"},
      {"KAZAKHSTAN", "KENYA", "KIRIBATI", "KUWAIT", "KYRGYZSTAN"},
      {"LAOS", "LATVIA", "LEBANON", "LESOTHO", "LIBERIA", "LIBYA", "LIECHTENSTEIN", "LITHUANIA", "LUXEMBOURG"},
      {"MADAGASCAR", "MALAWI", "MALAYSIA", "MALDIVES", "MALI", "MALTA", "MARSHALL ISLANDS", "MAURITANIA", "MAURITIUS", "MEXICO", "MICRONESIA", "MOLDOVA", "MONACO", "MONGOLIA", "MONTENEGRO", "MOROCCO", "MOZAMBIQUE", "MYANMAR"},
      {"NAMIBIA", "NAURU", "NEPAL", "NETHERLANDS", "NEW ZEALAND", "NICARAGUA", "NIGER", "NIGERIA", "NORTH KOREA", "NORTH MACEDONIA", "NORWAY"},
      {"OMAN"},
      {"PAKISTAN", "PALAU", "PANAMA", "PAPUA NEW GUINEA", "PARAGUAY", "PERU", "PHILIPPINES", "POLAND", "PORTUGAL"},
      {"QATAR"},
      {"ROMANIA", "RUSSIA", "RWANDA"},
      {"SAMOA", "SAN MARINO", "SAUDI ARABIA", "SENEGAL", "SERBIA", "SEYCHELLES", "SIERRA LEONE", "SINGAPORE", "SLOVAKIA", "SLOVENIA", "SOMALIA", "SOUTH AFRICA", "SOUTH KOREA", "SPAIN", "SRI LANKA", "SUDAN", "SURINAME", "SWEDEN", "SWITZERLAND", "SYRIA"},
      {"TAIWAN", "TAJIKISTAN", "TANZANIA", "THAILAND", "TIMOR-LESTE", "TOGO", "TONGA", "TRINIDAD AND TOBAGO", "TUNISIA", "TURKEY", "TURKMENISTAN", "TUVALU"},
      {"UGANDA", "UKRAINE", "UNITED ARAB EMIRATES", "UNITED KINGDOM", "UNITED STATES", "URUGUAY", "UZBEKISTAN"},
      {"VANUATU", "VATICAN CITY", "VENEZUELA", "VIETNAM"},
      {},
      {},
      {"YEMEN"},
      {"ZAMBIA", "ZIMBABWE"}};
   /**
    * Index into both letters and countries, kept between 0 and 25 by keyPressed.
    */
   int letterIndex;
   /**
    * Runs from 0 to countries[letterIndex].length - 1; on an empty letter it stays 0 and names
    * nothing.
    */
   int countryIndex;
   int highlightColor = 0xFF4040;
   private final GameScreen screen;

   CountryMenu(GameScreen screen) {
      this.screen = screen;
   }

   /**
    * Each branch stops at the ends instead of wrapping: left on A or right on Z does nothing.
    */
   final void keyPressed(int key) {
      GameCanvas app = this.screen.app;
      if(key == 2 || key == app.leftKeyA || key == app.leftKeyB) {
         if(this.letterIndex > 0) {
            --this.letterIndex;
            // The new letter's list may be shorter: from BURUNDI (index 16 under B), index 16
            // would run past C's 16 entries, whose last index is 15.
            this.countryIndex = 0;
         }
      } else if(key == 5 || key == app.rightKeyA || key == app.rightKeyB) {
         if(this.letterIndex < this.letters.length - 1) {
            ++this.letterIndex;
            this.countryIndex = 0;
         }
      } else if(key == 1 || key == app.upKeyA || key == app.upKeyB) {
         if(this.countryIndex > 0) {
            --this.countryIndex;
         }
      } else if(key == 6 || key == app.downKeyA || key == app.downKeyB) {
         // On an empty letter the bound is -1, so down never moves.
         if(this.countryIndex < this.countries[this.letterIndex].length - 1) {
            ++this.countryIndex;
         }
      } else if((key == 8 || key == app.fireKeyA || key == app.fireKeyB) && this.countries[this.letterIndex].length > 0) {
         this.screen.scoreManager.store();
      }
   }
}
