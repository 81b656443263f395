package general.factbase;

import static org.junit.Assert.assertEquals;

import InterGest.util.SerializableMemuBar;

import org.junit.Test;

public class FactbaseVerifyTest {

	@Test
	public void verifyRendLaBarreDeMenuDuCompte() throws Exception {
		Factbase fb = Base.nouvelle();
		SerializableMemuBar smb = fb.verify("system", "manager");
		assertEquals(1, smb.getUserCode());
		assertEquals(Utilisateur.ADMIN, smb.getUserStatut());
		assertEquals(10000, smb.getUserConso().credit, 0.001);
		assertEquals(1, smb.getUserRegime().getCode());
		assertEquals("Navigation", smb.getMenu(0).getLabel());
		assertEquals("Horloge", smb.getMenu(0).getItem(0).getLabel());
	}
}
