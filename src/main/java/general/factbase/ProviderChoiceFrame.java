/*
 * Shows the provider rows of the ChoiceModule data module in a read-only grid. Valider records the
 * code of the currently selected row on the PersonnalCounter obtained during initialisation, and
 * Annuler only hides the frame. Errors during initialisation are printed, while errors when
 * recording the choice are shown through messageDlg.
 */
package general.factbase;

import com.borland.jbcl.control.ButtonControl;
import com.borland.jbcl.control.DecoratedFrame;
import com.borland.jbcl.control.GridControl;
import com.borland.jbcl.control.LabelControl;
import com.borland.jbcl.control.Message;
import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class ProviderChoiceFrame extends DecoratedFrame {
  ChoiceModule choiceModule1;
  LabelControl labelControl1 = new LabelControl();
   PersonnalCounter nc;

  XYLayout xYLayout1 = new XYLayout();
  GridControl gridControl1 = new GridControl();
  ButtonControl valider = new ButtonControl();
  ButtonControl Annuler = new ButtonControl();
  

  public ProviderChoiceFrame() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    choiceModule1= ChoiceModule.getDataModule();
    this.setLayout(xYLayout1);
choiceModule1.getProviderDataSet().open();
    labelControl1.setText("Choisir un provider");
    gridControl1.setDataSet(choiceModule1.getProviderDataSet());
    gridControl1.setReadOnly(true);
    valider.setLabel("Valider");
    valider.addActionListener(new ActionListener()
    {public void actionPerformed(ActionEvent e)
    {valider_actionPerformed(e);}});
    Annuler.setLabel("Annuler");
    Annuler.addActionListener(new ActionListener()
    {public void actionPerformed(ActionEvent e)
    {  Annuler_actionPerformed(e);
    }});
    
    this.add(labelControl1, new XYConstraints(0, 0, 392, -1));
    this.add(gridControl1, new XYConstraints(20, 56, 354, 119));
    this.add(valider, new XYConstraints(120, 217, 95, -1));
    this.add(Annuler, new XYConstraints(246, 217, 95, -1));
    // Closing this frame does not end the application.
    this.setExitOnClose(false);
    nc=PersonnalCounter.getCompter();
  }

 

  void choiceControl1_itemStateChanged(ItemEvent e) {
    try{
       messageDlg("Confirmation","provider fixé",Message.OK);
       dispose();
    }catch(Exception e1)
     {messageDlg("message",e1.getMessage(),Message.OK);
     }
 }

 public int messageDlg(String title,String message,int buttonSet)
 {Frame frame=new Frame();
  Message msgDlg=new Message(frame,title,message);
  msgDlg.setButtonSet(buttonSet);
  msgDlg.show();
  frame.dispose();
  return msgDlg.getResult();
  
 }

  
  /**Main method
    @param arggs command line arguments*/
  public static void main(String[] arggs) {
   
   try {
     // A failure to install the Metal look and feel is ignored, leaving the default one in place.
     UIManager.setLookAndFeel(new MetalLookAndFeel());
   }
   catch(Exception e) {
   }
   Frame f=new ProviderChoiceFrame();
   f.pack();
   f.show();
  }

  
  void valider_actionPerformed(ActionEvent e) {
  // The code is taken from whichever row is current in the provider data set, read through
  // ChoiceModule.getDataModule() again rather than through the choiceModule1 field.
  try{nc.setProvider( ChoiceModule.getDataModule().getProviderDataSet().getInt("code"));}
  catch(Exception e1)
  {messageDlg("message",e1.getMessage(),Message.OK);
  }
  }

  void Annuler_actionPerformed(ActionEvent e) {
  
  // The frame is hidden, not disposed, so it and its opened data set stay in place.
  setVisible(false);
  }

 
}
