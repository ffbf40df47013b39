/*
 * Pairs an email address with a flag saying whether it came from a Google account. Ordering,
 * equality and hash code all use only the address. Two holders with the same address but different
 * flags are therefore equal, and only one is kept in a set. toString returns the address.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

public class EmailHolder implements Comparable<EmailHolder> {
   public final String email;
   public final boolean isGoogleAccount;
   public EmailHolder(String email, boolean isGoogleAccount) {
      this.email = email;
      this.isGoogleAccount = isGoogleAccount;
   }
   @Override
   public String toString(){
      return email;
   }
   @Override
   public int compareTo(EmailHolder another) {
      return this.email.compareTo(another.email);
   }
   
   @Override
   public boolean equals(Object o) {
      if(!(o instanceof EmailHolder)){
         return false;
      }
      EmailHolder eh = (EmailHolder)o;
      return this.email.equals(eh.email);
   }

   @Override
   public int hashCode() {
      return this.email.hashCode();
   }
}
