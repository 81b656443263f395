-- Schema et donnees de depart de la base de facturation.
-- Les mots de passe sont stockes comme Crypteur.digest du mot de passe en clair.

CREATE TABLE GROUPE (code INT PRIMARY KEY, libelle VARCHAR(60), type VARCHAR(1), description VARCHAR(255));
CREATE TABLE UTILISATEUR (code INT PRIMARY KEY, login VARCHAR(60), password VARCHAR(60), nom VARCHAR(60),
  prenom VARCHAR(60), email VARCHAR(100), adresse VARCHAR(255), statut INT, comments VARCHAR(255), codegroupe INT);
CREATE TABLE USERGROUP (codeutilisateur INT, codegroup INT);
CREATE TABLE REGIME (code INT PRIMARY KEY, libelle VARCHAR(60), description VARCHAR(255), puissance INT,
  typeregime INT, typetranche INT);
CREATE TABLE REGIMEGROUP (coderegime INT, codegroupe INT);
CREATE TABLE TRANCHE (code INT PRIMARY KEY, libelle VARCHAR(60), description VARCHAR(255), debut INT, fin INT,
  coderegime INT);
CREATE TABLE ZONE (code INT PRIMARY KEY, libelle VARCHAR(60), description VARCHAR(255), coderegime INT);
CREATE TABLE JOUR (code INT PRIMARY KEY, codezone INT, type INT, numero INT);
CREATE TABLE SOUSZONE (code INT PRIMARY KEY, libelle VARCHAR(60), description VARCHAR(255), debut INT, fin INT,
  codezone INT);
CREATE TABLE UF (code INT PRIMARY KEY, codesouszone INT, codetranche INT, largeur INT, cout DOUBLE);
CREATE TABLE CONSOMMATION (codeutilisateur INT, coderegime INT, montant DOUBLE, tempsconso BIGINT, etat VARCHAR(1));
CREATE TABLE SESSIONACTIVE (code INT PRIMARY KEY, codeutilisateur INT, debut DOUBLE, poste VARCHAR(60), tempsconso BIGINT);
CREATE TABLE SESSION (code INT PRIMARY KEY, debut DOUBLE, fin DOUBLE, codeutilisateur INT, montant DOUBLE,
  coderegime INT, poste INT);
CREATE TABLE FACTURABLE (code INT PRIMARY KEY, codeutilisateur INT, coderegime INT, type VARCHAR(1),
  datefacture BIGINT, montant DOUBLE, etat VARCHAR(1), comments VARCHAR(255));
CREATE TABLE REGLEMENT (code INT PRIMARY KEY, codefacturable INT, montant DOUBLE, type VARCHAR(1), datereglement BIGINT);
CREATE TABLE OPERATION (code INT PRIMARY KEY, libelle VARCHAR(60), type INT, codeprecedent INT, commande VARCHAR(255),
  codeentite INT);
CREATE TABLE MENU (code INT PRIMARY KEY, libelle VARCHAR(60), codepere INT, codeoperation INT);
CREATE TABLE DROIT (codegroupe INT, codeoperation INT);
CREATE TABLE ANNONCE (code INT PRIMARY KEY, description VARCHAR(255));
CREATE TABLE EVENEMENT (code INT PRIMARY KEY, codesession INT, codeoperation INT, codetuple VARCHAR(20),
  dateevenement VARCHAR(40), description VARCHAR(255), signature VARCHAR(60));
CREATE TABLE INFO (lasthour VARCHAR(20), normal INT);
CREATE TABLE POSTE (code INT PRIMARY KEY, nom VARCHAR(60));
CREATE TABLE PROVIDER (code INT PRIMARY KEY, codegroupe INT, libelle VARCHAR(60), telephone VARCHAR(20),
  login VARCHAR(60), password VARCHAR(60), adresse VARCHAR(255));

INSERT INTO GROUPE VALUES (1, 'administrateurs', 'a', 'comptes d''administration'),
  (2, 'clients', 'c', 'utilisateurs ordinaires');
INSERT INTO UTILISATEUR VALUES
  (1, 'system', UTF8TOSTRING(HASH('SHA-1', STRINGTOUTF8('manager'))), 'Systeme', '', '', '', 1, 'compte du compteur', 1),
  (2, 'client', UTF8TOSTRING(HASH('SHA-1', STRINGTOUTF8('client'))), 'Dupont', 'Jean', '', '', 6, '', 2);
INSERT INTO USERGROUP VALUES (1, 1), (2, 2);

-- un regime complet : une tranche, une zone pour tous les jours de la semaine, une sous-zone
-- de 0 a 1440 minutes, une UF a 0.1 la seconde
INSERT INTO REGIME VALUES (1, 'standard', 'tarif unique a la seconde', 60, 0, 0);
INSERT INTO REGIMEGROUP VALUES (1, 1), (1, 2);
INSERT INTO TRANCHE VALUES (1, 'toute', 'toute consommation', 0, 1000000, 1);
INSERT INTO ZONE VALUES (1, 'semaine', 'tous les jours', 1);
INSERT INTO JOUR VALUES (1, 1, 2, 1), (2, 1, 2, 2), (3, 1, 2, 3), (4, 1, 2, 4), (5, 1, 2, 5), (6, 1, 2, 6), (7, 1, 2, 7);
INSERT INTO SOUSZONE VALUES (1, 'journee', 'toute la journee', 0, 1440, 1);
INSERT INTO UF VALUES (1, 1, 1, 0, 0.1);
INSERT INTO CONSOMMATION VALUES (1, 1, 10000, 0, 'a'), (2, 1, 500, 0, 'a');

INSERT INTO OPERATION VALUES (1, 'Horloge', 0, 0, 'xclock', 0);
INSERT INTO MENU VALUES (2, 'Navigation', 0, 0), (3, 'Horloge', 2, 1);
INSERT INTO DROIT VALUES (1, 1), (2, 1);

INSERT INTO ANNONCE VALUES (1, 'Merci de votre visite, a bientot!'), (2, 'Pensez a recharger votre credit.');
INSERT INTO INFO VALUES ('0', 2);
INSERT INTO PROVIDER VALUES (1, 2, 'reseau local', '0000', '', '', '127.0.0.1');
