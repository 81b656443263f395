package general.factbase;

import InterGest.util.TimeControler;

/**
 * Classe qui demande quoi faire lorsqu'il y a un saut du temps*/

public class ReportControler implements TimeControler  {
  public ReportControler()
  {}

  public void takeSaut(long temps) {
  System.out.println("il y a eu un saut de "+temps/1000+"secondes");
  }

}
