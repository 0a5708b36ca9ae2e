-- Tables de CopieMessagesDB, en SQL Oracle (H2 en MODE=Oracle).
create table message (
  id            varchar2(40) primary key,
  smtp_id       varchar2(1000),
  date_envoi    date,
  sujet         varchar2(1000),
  emetteur_smtp varchar2(320),
  emetteur_nom  varchar2(1000),
  contenu       varchar2(4000),
  ressource     varchar2(255)
);

create table destinataire (
  id         number primary key,
  smtp       varchar2(320),
  nom        varchar2(1000),
  type       varchar2(2),
  message_id varchar2(40) references message(id)
);

create table piece_jointe (
  id         varchar2(50) primary key,
  mime       varchar2(255),
  taille     number,
  nom        varchar2(1000),
  message_id varchar2(40) references message(id)
);

create sequence dest;
