/*
 * Groups integer user status codes; the class has no other members.
 */
package general.factbase;

public class Utilisateur {
     public static final int SUSPENDU=7;
     public static final int ACTIF=6;
     public static final int ADMIN=1;
     
}
